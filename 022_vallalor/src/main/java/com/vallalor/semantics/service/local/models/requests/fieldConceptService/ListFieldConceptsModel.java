/*
 * Builds paged gRPC list requests from an API request and flattens one or more gRPC list responses
 * into a single API response. The caller supplies the page size and token for each request. The
 * size is capped at MAX_PAGE_SIZE before being wrapped in PageParams.
 */
package com.vallalor.semantics.service.local.models.requests.fieldConceptService;

import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsResponse;
import com.vallalor.semantics.api.contract.semanticsService.PageParams;
import com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils;
import com.vallalor.semantics.service.local.models.types.FieldConceptFilterModel;
import com.vallalor.semantics.service.local.models.types.FieldConceptModel;
import com.vallalor.semantics.service.local.models.types.PageParamsModel;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

public class ListFieldConceptsModel {
    /**
     * Upper bound for each page size; not final, so its current value is read each time a request
     * is built.
     */
    public static int MAX_PAGE_SIZE = 1000;

    public static com.vallalor.semantics.FieldConceptServiceOuterClass.ListFieldConceptsRequest toGrpcListFieldConceptsRequest(@Nonnull ListFieldConceptsRequest apiRequest,
                                                                                                                             long pageSize,
                                                                                                                             String token) {
        // Capping first lets toIntExact succeed for any large size, e.g. 5000 becomes 1000;
        // negative sizes pass through, and one below Integer.MIN_VALUE makes toIntExact throw
        // ArithmeticException.
        pageSize = Math.min(pageSize, MAX_PAGE_SIZE);
        PageParams pageParams = new PageParams(Math.toIntExact(pageSize), token);
        com.vallalor.semantics.FieldConceptServiceOuterClass.ListFieldConceptsRequest.Builder builder = com.vallalor.semantics.FieldConceptServiceOuterClass.ListFieldConceptsRequest.newBuilder();

        // The filter and the page params go through the same helper, each with its own converter.
        LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull(apiRequest.fieldConceptFilter, builder::setFilter, FieldConceptFilterModel::toGrpcDefinition);
        LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull(pageParams, builder::setPageParams, PageParamsModel::toGrpcDefinition);

        return builder.build();
    }

    public static ListFieldConceptsResponse toApiListFieldConceptsResponse(List<com.vallalor.semantics.FieldConceptServiceOuterClass.ListFieldConceptsResponse> responseList) {
        // Pages are joined in list order, and each page's concepts keep their order because
        // flatMap consumes every inner stream in encounter order; an empty list gives an empty
        // response.
        Stream<FieldConcept> fieldConceptStream = responseList.stream()
            .flatMap(grpcResponse -> grpcResponse.getFieldConceptsList().parallelStream().map(FieldConceptModel::toApiDefinition));

        return new ListFieldConceptsResponse(fieldConceptStream.collect(Collectors.toList()));
    }
}
