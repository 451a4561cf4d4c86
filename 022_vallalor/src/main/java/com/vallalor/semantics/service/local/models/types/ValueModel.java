package com.vallalor.semantics.service.local.models.types;

import com.vallalor.semantics.ValueOuterClass.Value;
import com.vallalor.semantics.api.contract.value.SemanticsValue;
import com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils;

import javax.annotation.Nonnull;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;
import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.fromTimestamp;

/**
 * Represents a value of data
 */
public class ValueModel
{
    /**
     * Converts a value from API to gRPC
     *
     * @param apiValue API value definition
     * @return gRPC value definition
     */
    public static Value toGrpcDefinition(@Nonnull SemanticsValue apiValue )
    {
        // Value holds a oneof, so each setter replaces the previous kind. If several API fields
        // are non-null, the last one set wins: bool over time over string over number. Reordering
        // these calls changes which one survives.
        Value.Builder builder = Value.newBuilder();

        // Number Value
        addToBuilderIfNotNull( apiValue.getNumberValue(), builder::setNumberValue );

        // String Value
        addToBuilderIfNotNull( apiValue.getStringValue(), builder::setStringValue );

        // Time Value
        addToBuilderIfNotNull( apiValue.getTimeValue(), builder::setTimeValue, LocalSemanticServiceGrpcUtils::toTimestamp );

        // Bool Value
        addToBuilderIfNotNull( apiValue.isBoolValue(), builder::setBoolValue );

        return builder.build();
    }

    /**
     * Converts a value from gRPC to API
     *
     * @param grpcValue gRPC value definition
     * @return API value definition
     */
    public static SemanticsValue toApiDefinition(Value grpcValue) {
        // Starts with every kind null so that only the kind present in the message is filled in.
        SemanticsValue apiValue = new SemanticsValue( null, null, null, null );
        Value.KindCase grpcValueKind = grpcValue.getKindCase();
        switch ( grpcValueKind )
        {
            case NUMBER_VALUE:
                apiValue.setNumberValue(  grpcValue.getNumberValue() );
                break;

            case STRING_VALUE:
                apiValue.setStringValue( grpcValue.getStringValue() );
                break;

            case TIME_VALUE:
                apiValue.setTimeValue( fromTimestamp(grpcValue.getTimeValue() )  );
                break;

            case BOOL_VALUE:
                apiValue.setBoolValue( grpcValue.getBoolValue() );
                break;

            // KIND_NOT_SET lands here, and the result keeps all four kinds null.
            default:
                break;
        }
        return apiValue;
    }
}
