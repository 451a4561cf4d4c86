package com.vallalor.semantics.service.local.models.types;

import com.vallalor.semantics.ValueOuterClass.ValueCharacteristics;
import com.vallalor.semantics.api.contract.value.ValuesCharacteristics;

import javax.annotation.Nonnull;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

/**
 * Represents value's characteristics
 */
public class ValueCharacteristicsModel
{
    /**
     * Converts a value from API to gRPC
     *
     * @param apiValueCharacteristics API definition of the Value characteristics
     * @return gRPC definition of the Value characteristics
     */
    public static ValueCharacteristics toGrpcDefinition(@Nonnull ValuesCharacteristics apiValueCharacteristics ) {
        // The API type is named ValuesCharacteristics while the gRPC type is ValueCharacteristics.
        // A null pattern leaves the field unset.
        ValueCharacteristics.Builder builder = ValueCharacteristics.newBuilder();

        // Matching pattern
        addToBuilderIfNotNull( apiValueCharacteristics.pattern,builder::setTextPattern, TextPatternModel::toGrpcDefinition );

        return builder.build();

    }

    /**
     * Converts a value from gRPC to API
     *
     * @param grpcValueCharacteristics gRPC definition of the Value characteristics
     * @return API definition of the Value characteristics
     */
    public static ValuesCharacteristics toApiDefinition(ValueCharacteristics grpcValueCharacteristics) {
        // An unset pattern reads back as a default instance, so the result always holds a
        // TextPattern, possibly with no regexps.
        return new ValuesCharacteristics(TextPatternModel.toApiDefinition(grpcValueCharacteristics.getTextPattern()));
    }
}
