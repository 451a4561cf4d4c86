/*
 * Converts the two flags that control what a field match reply includes, field concepts and value
 * matches, between API and gRPC forms.
 */
package com.vallalor.semantics.service.local.models.types;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

import com.vallalor.semantics.MatchServiceOuterClass;
import com.vallalor.semantics.api.contract.matchService.FieldMatchIncludes;

import javax.annotation.Nonnull;

public class FieldMatchIncludesModel {
  public static MatchServiceOuterClass.FieldMatchIncludes toGrpcDefinition(
      @Nonnull FieldMatchIncludes apiFieldMatchIncludes) {
    MatchServiceOuterClass.FieldMatchIncludes.Builder builder =
        MatchServiceOuterClass.FieldMatchIncludes.newBuilder();

    addToBuilderIfNotNull(apiFieldMatchIncludes.includeFieldConcepts,
        builder::setIncludeFieldConcepts);
    addToBuilderIfNotNull(apiFieldMatchIncludes.includeValueMatches,
        builder::setIncludeValueMatches);

    return builder.build();
  }

  public static FieldMatchIncludes toApiDefinition(
      MatchServiceOuterClass.FieldMatchIncludes grpcFieldMatchIncludes) {
    // An unset proto flag reads as false, so both API flags always come back as definite booleans.
    return new FieldMatchIncludes(
        grpcFieldMatchIncludes.getIncludeFieldConcepts(),
        grpcFieldMatchIncludes.getIncludeValueMatches());
  }
}
