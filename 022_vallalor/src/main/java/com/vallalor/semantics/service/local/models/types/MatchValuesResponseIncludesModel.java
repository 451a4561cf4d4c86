package com.vallalor.semantics.service.local.models.types;

import com.vallalor.semantics.MatchServiceOuterClass.MatchValuesResponseIncludes;

import javax.annotation.Nonnull;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

/**
 * Represents behaviour related to the result of the matchValues method
 */
public class MatchValuesResponseIncludesModel
{
    /**
     * Converts a value from API to gRPC
     * @param apiMatchValuesResponseIncludes API definition of the MatchValuesResponseIncludes
     * @return gRPC definition of the MatchValuesResponseIncludes
     */
    public static MatchValuesResponseIncludes toGrpcDefinition(@Nonnull com.vallalor.semantics.api.contract.matchService.MatchValuesResponseIncludes apiMatchValuesResponseIncludes) {
        // Each field is copied only when non-null. A missing flag is sent as false, and missing
        // nested includes are sent unset.
        MatchValuesResponseIncludes.Builder builder = MatchValuesResponseIncludes.newBuilder();

        // Include Value Matches
        addToBuilderIfNotNull( apiMatchValuesResponseIncludes.includeValueMatches, builder::setIncludeValueMatches );

        // Value Match Include
        addToBuilderIfNotNull( apiMatchValuesResponseIncludes.valueMatchIncludes, builder::setValueMatchIncludes, ValueMatchIncludesModel::toGrpcDefinition );

        return builder.build();
    }

    /**
     * Converts a value from gRPC to API
     * @param grpcMatchValuesResponseIncludes gRPC definition of the MatchValuesResponseIncludes
     * @return API definition of the MatchValuesResponseIncludes
     */
    public static  com.vallalor.semantics.api.contract.matchService.MatchValuesResponseIncludes toApiDefinition(MatchValuesResponseIncludes grpcMatchValuesResponseIncludes) {
        // An unset nested message reads back as its default instance, not null. So the API object
        // always gets a ValueMatchIncludes, with includeValueConcepts false when none was sent.
        return new  com.vallalor.semantics.api.contract.matchService.MatchValuesResponseIncludes(
                grpcMatchValuesResponseIncludes.getIncludeValueMatches(),
                ValueMatchIncludesModel.toApiDefinition(grpcMatchValuesResponseIncludes.getValueMatchIncludes())
        );
    }
}
