package com.vallalor.semantics.service.local.models.types;

import com.vallalor.semantics.FieldConceptServiceOuterClass.Field;

import javax.annotation.Nonnull;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

/**
 * Represents a field
 */
public class FieldModel
{
    /**
     * Converts a value from API to gRPC
     *
     * @param apiField API field
     * @return gRPC field
     */
    public static Field toGrpcDefinition(@Nonnull com.vallalor.semantics.api.contract.fieldConceptService.Field apiField ) {
        // Each optional field goes through addToBuilderIfNotNull because protobuf builder setters
        // reject null; an absent value leaves the proto default in place.
        Field.Builder builder = Field.newBuilder();

        // Sample values
        addToBuilderIfNotNull( apiField.sampleValues, builder::addAllSampleValues, DistinctValueModel::listToGrpcDefinition);

        // Name
        addToBuilderIfNotNull( apiField.name,builder::setName );

        return builder.build();
    }

    /**
     * Converts a value from gRPC to API
     *
     * @param grpcField gRPC field
     * @return API field
     */
    public static com.vallalor.semantics.api.contract.fieldConceptService.Field toApiDefinition(Field grpcField) {
        // Only name and sample values are carried across; the two middle constructor arguments are
        // always null. An unset name arrives as an empty string, not null.
        return new com.vallalor.semantics.api.contract.fieldConceptService.Field(
                grpcField.getName(),
                null,
                null,
                DistinctValueModel.listToApiDefinition(grpcField.getSampleValuesList()));
    }
}
