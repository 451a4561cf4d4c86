/*
 * Builds one page request for listing value concepts and merges the replies of all fetched pages
 * into one API response. The page size and token are separate arguments, not part of the API
 * request, so one API request can produce a gRPC request for each page token. All replies are then
 * flattened together by toApiListValueConceptsResponse.
 */
package com.vallalor.semantics.service.local.models.requests.valueConceptService;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;
import static java.lang.Math.toIntExact;
import static java.util.stream.Collectors.toList;

import com.vallalor.semantics.ValueConceptServiceOuterClass;
import com.vallalor.semantics.api.contract.semanticsService.PageParams;
import com.vallalor.semantics.api.contract.valueConcept.ValueConcept;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsResponse;
import com.vallalor.semantics.service.local.models.types.PageParamsModel;
import com.vallalor.semantics.service.local.models.types.ValueConceptFilterModel;
import com.vallalor.semantics.service.local.models.types.ValueConceptModel;

import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

public class ListValueConceptsModel {
  public static int MAX_PAGE_SIZE = 1000;

  public static ValueConceptServiceOuterClass.ListValueConceptsRequest
      toGrpcListValueConceptsRequest(
          @Nonnull ListValueConceptsRequest apiRequest, long page_size, String page_token) {
    // Caps the size: 5000 becomes 1000, while 200 stays 200. Only the upper bound is enforced, so
    // a negative size passes through unchanged.
    page_size = Math.min(page_size, MAX_PAGE_SIZE);
    // After the cap, toIntExact can only throw for a size below Integer.MIN_VALUE. The page params
    // are built even when the token is null, and PageParamsModel converts them.
    PageParams pageParams = new PageParams(toIntExact(page_size), page_token);
    ValueConceptServiceOuterClass.ListValueConceptsRequest.Builder builder =
        ValueConceptServiceOuterClass.ListValueConceptsRequest.newBuilder();

    addToBuilderIfNotNull(
        apiRequest.valueConceptFilter,
        builder::setFilter,
        ValueConceptFilterModel::toGrpcDefinition);
    addToBuilderIfNotNull(pageParams, builder::setPageParams, PageParamsModel::toGrpcDefinition);

    return builder.build();
  }

  public static ListValueConceptsResponse toApiListValueConceptsResponse(
      List<ValueConceptServiceOuterClass.ListValueConceptsResponse> responseList) {
    // Concepts are concatenated in the order of responseList, with each reply's concepts kept in
    // their listed order. An empty list gives an empty response.
    Stream<ValueConcept> streamOfValueConcepts =
        responseList.stream()
            .flatMap(
                grpcResponse ->
                    grpcResponse.getValueConceptsList().parallelStream()
                        .map(ValueConceptModel::toApiDefinition));
    return new ListValueConceptsResponse(streamOfValueConcepts.collect(toList()));
  }
}
