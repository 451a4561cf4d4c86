/*
 * Converts a field-match call between the API contract types and the gRPC MatchService messages.
 * The outgoing request is assembled from up to three parts of the API request, and the reply's
 * matches are turned back into API field matches. Nested conversions are handed to the per-type
 * model classes.
 */
package com.vallalor.semantics.service.local.models.requests.matchService;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;
import static java.util.stream.Collectors.toList;

import com.vallalor.semantics.MatchServiceOuterClass;
import com.vallalor.semantics.api.contract.matchService.MatchFieldRequest;
import com.vallalor.semantics.api.contract.matchService.MatchFieldResponse;
import com.vallalor.semantics.service.local.models.types.FieldConceptFilterModel;
import com.vallalor.semantics.service.local.models.types.FieldMatchIncludesModel;
import com.vallalor.semantics.service.local.models.types.FieldMatchModel;
import com.vallalor.semantics.service.local.models.types.FieldModel;

import javax.annotation.Nonnull;

public class MatchFieldModel {
  public static MatchServiceOuterClass.MatchFieldRequest toGrpcMatchFieldRequest(
      @Nonnull MatchFieldRequest apiRequest) {
    MatchServiceOuterClass.MatchFieldRequest.Builder builder =
        MatchServiceOuterClass.MatchFieldRequest.newBuilder();

    // Each part goes to addToBuilderIfNotNull with the builder setter and the converter from the
    // matching type model. The three calls are independent, so their order has no effect on the
    // built message.
    addToBuilderIfNotNull(apiRequest.field, builder::setField, FieldModel::toGrpcDefinition);
    addToBuilderIfNotNull(
        apiRequest.fieldConceptFilter,
        builder::setFieldConceptFilter,
        FieldConceptFilterModel::toGrpcDefinition);
    addToBuilderIfNotNull(
        apiRequest.fieldMatchIncludes,
        builder::setFieldMatchIncludes,
        FieldMatchIncludesModel::toGrpcDefinition);

    return builder.build();
  }

  public static MatchFieldResponse toApiMatchFieldResponse(
      MatchServiceOuterClass.MatchFieldResponse grpcResponse) {
    // Matches keep the order of the reply's repeated matches field, and a reply with no matches
    // yields an empty list.
    return new MatchFieldResponse(
        grpcResponse.getMatchesList().stream()
            .map(FieldMatchModel::toApiDefinition)
            .collect(toList()));
  }
}
