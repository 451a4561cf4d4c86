/*
 * Converts the count-value-concepts call between API and gRPC forms. The request carries only an
 * optional value-concept filter, converted by ValueConceptFilterModel, and the reply carries only
 * a count, which is copied into the API response.
 */
package com.vallalor.semantics.service.local.models.requests.valueConceptService;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;

import com.vallalor.semantics.ValueConceptServiceOuterClass;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsResponse;
import com.vallalor.semantics.service.local.models.types.ValueConceptFilterModel;

import javax.annotation.Nonnull;

public class CountValueConceptsModel {
  public static ValueConceptServiceOuterClass.CountValueConceptsRequest toGrpcListValueConceptsRequest(
      @Nonnull CountValueConceptsRequest apiCountValueConceptsRequest) {
    ValueConceptServiceOuterClass.CountValueConceptsRequest.Builder builder =
        ValueConceptServiceOuterClass.CountValueConceptsRequest.newBuilder();

    addToBuilderIfNotNull(
        apiCountValueConceptsRequest.valueConceptFilter,
        builder::setFilter,
        ValueConceptFilterModel::toGrpcDefinition);

    return builder.build();
  }

  public static CountValueConceptsResponse toApiListValueConceptsResponse(
      ValueConceptServiceOuterClass.CountValueConceptsResponse grpcCountValueConceptsResponse) {
    // The count is copied as read from the message. Protobuf returns zero for an unset field, so a
    // reply without a count reads as zero.
    return new CountValueConceptsResponse(grpcCountValueConceptsResponse.getCount());
  }
}
