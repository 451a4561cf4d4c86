package com.vallalor.semantics.service.local.models.types;

import com.vallalor.semantics.MatchServiceOuterClass.ValueMatch;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

/**
 * Represents match's details of the particular value
 */
public class ValueMatchModel
{
    /**
     * Converts a value from API to gRPC
     * @param apiValueMatch API definition of the ValueMatch
     * @return gRPC definition of the ValueMatch
     */
    public static ValueMatch toGrpcDefinition(@Nonnull com.vallalor.semantics.api.contract.matchService.ValueMatch apiValueMatch) {
        // Weight is read through its getter and set unconditionally. The other parts are copied
        // only when non-null, so an omitted value concept stays unset.
        ValueMatch.Builder builder = ValueMatch.newBuilder();

        // Weight
        builder.setWeight( apiValueMatch.getWeight() );

        // Value
        addToBuilderIfNotNull( apiValueMatch.value, builder::setValue, ValueModel::toGrpcDefinition );

        // Value Concept URI
        addToBuilderIfNotNull( apiValueMatch.valueConceptURI, builder::setValueConceptUri );

        // Value Concept
        addToBuilderIfNotNull( apiValueMatch.valueConcept, builder::setValueConcept, ValueConceptModel::toGrpcDefinition );

        // Field Concept URI
        addToBuilderIfNotNull( apiValueMatch.fieldConceptUri, builder::setFieldConceptUri );

        return  builder.build();

    }

    /**
     * Converts a value from gRPC to API
     * @param grpcValueMatch gRPC definition of the ValueMatch
     * @return API definition of the ValueMatch
     */
    public static  com.vallalor.semantics.api.contract.matchService.ValueMatch toApiDefinition(ValueMatch grpcValueMatch) {
        // Unset nested messages read back as defaults. A missing value becomes a SemanticsValue
        // with every kind null, and a missing value concept becomes one with empty URIs and no
        // names, never null.
        return new  com.vallalor.semantics.api.contract.matchService.ValueMatch(
                ValueModel.toApiDefinition(grpcValueMatch.getValue()),
                grpcValueMatch.getWeight(),
                grpcValueMatch.getValueConceptUri(),
                ValueConceptModel.toApiDefinition(grpcValueMatch.getValueConcept()),
                grpcValueMatch.getFieldConceptUri()
        );
    }

    /**
     * Converts a list of values from gRPC to API
     * @param grpcValueMatches list of gRPC definitions of the ValueMatch
     * @return list of API definitions of the ValueMatch
     */
    public static List< com.vallalor.semantics.api.contract.matchService.ValueMatch> toApiDefinition(List<ValueMatch> grpcValueMatches) {
        // This list overload shares the name toApiDefinition, so the lambda picks the
        // single-message version by argument type. Order is preserved.
        return grpcValueMatches.stream().map( vm -> toApiDefinition(vm) ).collect( Collectors.toList());
    }
}
