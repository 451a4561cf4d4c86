package com.vallalor.semantics.service.local.models.types;

import com.vallalor.semantics.ValueConceptServiceOuterClass.ValueConceptFilter;

import javax.annotation.Nonnull;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

/**
 * Represents a filter for value concepts
 */
public class ValueConceptFilterModel
{
    /**
     * Converts a value from API to gRPC
     *
     * @param apiValueConceptFilter API definition of the Value concept filter
     * @return gRPC definition of the Value concept filter
     */
    public static ValueConceptFilter toGrpcDefinition(@Nonnull com.vallalor.semantics.api.contract.valueConceptService.ValueConceptFilter apiValueConceptFilter) {
        // Each list or name is copied only when non-null, and absent criteria stay empty on the
        // gRPC side. The addAll calls still reject null elements inside a list.
        ValueConceptFilter.Builder builder = ValueConceptFilter.newBuilder();

        // Field Concept URIs
        addToBuilderIfNotNull( apiValueConceptFilter.fieldConceptUris,builder::addAllFieldConceptUris );

        // Value Concept URIs
        addToBuilderIfNotNull( apiValueConceptFilter.valueConceptUris,builder::addAllValueConceptUris );

        // Name
        addToBuilderIfNotNull( apiValueConceptFilter.name,builder::setName );

        // Ontology URIs
        addToBuilderIfNotNull( apiValueConceptFilter.ontologyUris,builder::addAllOntologyUris );

        return builder.build();

    }

    /**
     * Converts a value from gRPC to API
     *
     * @param grpcValueConceptFilter gRPC definition of the Value concept filter
     * @return API definition of the Value concept filter
     */
    public static com.vallalor.semantics.api.contract.valueConceptService.ValueConceptFilter toApiDefinition(ValueConceptFilter grpcValueConceptFilter) {
        // Absent lists come back empty and an absent name comes back as an empty string. None of
        // these are null on the API side.
        return new com.vallalor.semantics.api.contract.valueConceptService.ValueConceptFilter(
                grpcValueConceptFilter.getFieldConceptUrisList(),
                grpcValueConceptFilter.getValueConceptUrisList(),
                grpcValueConceptFilter.getName(),
                grpcValueConceptFilter.getOntologyUrisList()
        );
    }
}
