package com.vallalor.semantics.service.local.models.types;

import com.vallalor.semantics.ValueConceptOuterClass.ValueConcept;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

/**
 * Represents a value concept entity
 */
public class ValueConceptModel
{
    /**
     * Converts a value from API to gRPC
     *
     * @param apiValueConcept API definition of the Value concept entity
     * @return gRPC definition of the Value concept entity
     */
    public static ValueConcept toGrpcDefinition(@Nonnull com.vallalor.semantics.api.contract.valueConcept.ValueConcept apiValueConcept) {
        // Only non-null fields are copied. Names go through NameModel, so each name's weight and
        // primary flag must be present.
        ValueConcept.Builder builder = ValueConcept.newBuilder();

        // Uri
        addToBuilderIfNotNull( apiValueConcept.uri,builder::setUri );

        // Field Concept URI
        addToBuilderIfNotNull( apiValueConcept.fieldConceptUri,builder::setFieldConceptUri );

        // Names
        addToBuilderIfNotNull( apiValueConcept.names, builder::addAllNames, NameModel::listToGrpcDefinition );

        // Parent Value Concept URI
        addToBuilderIfNotNull( apiValueConcept.parentValueConceptUri,builder::setParentValueConceptUri );

        return builder.build();

    }

    /**
     * Converts a value from gRPC to API
     *
     * @param grpcValueConcept gRPC definition of the Value concept entity
     * @return API definition of the Value concept entity
     */
    public static com.vallalor.semantics.api.contract.valueConcept.ValueConcept toApiDefinition(ValueConcept grpcValueConcept) {
        // An unset parent URI arrives as an empty string, not null, so a concept without a parent
        // is recognised by "" on the API side.
        return new com.vallalor.semantics.api.contract.valueConcept.ValueConcept(
                grpcValueConcept.getUri(),
                grpcValueConcept.getFieldConceptUri(),
                NameModel.listToApiDefinition(grpcValueConcept.getNamesList()),
                grpcValueConcept.getParentValueConceptUri()
        );
    }

    /**
     * Converts list of values from API to gRPC
     *
     * @param apiValueConcepts List of API definition of the Value concept entity
     * @return List of the gRPC definition of the Value concept entity
     */
    public static List<ValueConcept> listToGrpcDefinition(List<com.vallalor.semantics.api.contract.valueConcept.ValueConcept> apiValueConcepts)
    {
        // There is no @Nonnull here, but a null list still fails at stream(). Order is preserved.
        return apiValueConcepts.stream().map( ValueConceptModel::toGrpcDefinition).collect( Collectors.toList() );
    }

    /**
     * Converts list of values from gRPC to API
     *
     * @param grpcValueConcepts List of gRPC definition of the Value concept entity
     * @return List of API definition of the Value concept entity
     */
    public static List<com.vallalor.semantics.api.contract.valueConcept.ValueConcept> listToApiDefinition(List<ValueConcept> grpcValueConcepts)
    {
        // Element order follows the gRPC list.
        return grpcValueConcepts.stream().map( ValueConceptModel::toApiDefinition).collect( Collectors.toList() );
    }
}
