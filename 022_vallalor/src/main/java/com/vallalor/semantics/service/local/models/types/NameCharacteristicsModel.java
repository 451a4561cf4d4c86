package com.vallalor.semantics.service.local.models.types;

import com.vallalor.semantics.NameOuterClass.NameCharacteristics;

import javax.annotation.Nonnull;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

/**
 * Represents a name characteristics entity
 */
public class NameCharacteristicsModel
{
    /**
     * Converts a value from API to gRPC
     *
     * @param apiNameCharacteristics API definition of the Name characteristics
     * @return gRPC definition of the Name characteristics
     */
    public static NameCharacteristics toGrpcDefinition(@Nonnull com.vallalor.semantics.api.contract.name.NameCharacteristics apiNameCharacteristics ) {
        // A null pattern leaves the text pattern unset instead of making the builder throw on
        // null.
        NameCharacteristics.Builder builder = NameCharacteristics.newBuilder();

        // Matching pattern
        addToBuilderIfNotNull( apiNameCharacteristics.pattern,builder::setTextPattern, TextPatternModel::toGrpcDefinition );

        return builder.build();

    }

    /**
     * Converts a value from gRPC to API
     *
     * @param grpcNameCharacteristics gRPC definition of the Name characteristics
     * @return API definition of the Name characteristics
     */
    public static com.vallalor.semantics.api.contract.name.NameCharacteristics toApiDefinition(NameCharacteristics grpcNameCharacteristics) {
        // An unset text pattern reads back as a default instance, so the API object gets an empty
        // pattern (no regexps) rather than null.
        return new com.vallalor.semantics.api.contract.name.NameCharacteristics(TextPatternModel.toApiDefinition(grpcNameCharacteristics.getTextPattern()));
    }
}
