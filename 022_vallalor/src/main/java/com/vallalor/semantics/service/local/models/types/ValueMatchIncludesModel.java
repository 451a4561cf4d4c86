package com.vallalor.semantics.service.local.models.types;

import com.vallalor.semantics.MatchServiceOuterClass.ValueMatchIncludes;

import javax.annotation.Nonnull;

/**
 * Represents behaviour related to the fetching value concepts' details
 */
public class ValueMatchIncludesModel
{
    /**
     * Converts a value from API to gRPC
     * @param apiValueMatchIncludes API definition for the Value Match Include
     * @return gRPC definition for the Value Match Include
     */
    public static ValueMatchIncludes toGrpcDefinition(@Nonnull com.vallalor.semantics.api.contract.matchService.ValueMatchIncludes apiValueMatchIncludes ) {
        // The flag is set directly with no null check, so includeValueConcepts must be present.
        return ValueMatchIncludes.newBuilder()
                .setIncludeValueConcepts( apiValueMatchIncludes.includeValueConcepts )
                .build();
    }

    /**
     * Converts a value from gRPC to API
     * @param grpcValueMatchIncludes gRPC definition for the Value Match Include
     * @return API definition for the Value Match Include
     */
    public static com.vallalor.semantics.api.contract.matchService.ValueMatchIncludes toApiDefinition(ValueMatchIncludes grpcValueMatchIncludes) {
        // An unset flag in the message reads back as false.
        return new com.vallalor.semantics.api.contract.matchService.ValueMatchIncludes(grpcValueMatchIncludes.getIncludeValueConcepts() );
    }
}
