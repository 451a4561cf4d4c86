/*
 * Splits a value-matching request into gRPC requests of bounded size and merges their replies back
 * into one API response. toGrpcMatchValuesRequestList cuts the distinct values into pages and
 * builds one request per page. Each page request repeats the API request's field concept URI and
 * includes. toApiMatchValuesResponse takes a map from each request to its reply. It concatenates
 * the matches and combines the per-page average weights into one average weighted by page size.
 */
package com.vallalor.semantics.service.local.models.requests.matchService;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;
import static java.util.stream.Collectors.toList;

import com.vallalor.semantics.MatchServiceOuterClass;
import com.vallalor.semantics.api.contract.matchService.MatchValuesRequest;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponse;
import com.vallalor.semantics.api.contract.matchService.ValueMatch;
import com.vallalor.semantics.api.contract.value.DistinctValue;
import com.vallalor.semantics.service.local.models.types.DistinctValueModel;
import com.vallalor.semantics.service.local.models.types.MatchValuesResponseIncludesModel;
import com.vallalor.semantics.service.local.models.types.ValueMatchModel;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Nonnull;

public class MatchValuesModel {
  /**
   * The page size limit is read each time the request list is built. Because it is a non-final
   * static, changing it affects every later call.
   */
  public static int MAX_PAGE_SIZE = 1000;

  public static List<MatchServiceOuterClass.MatchValuesRequest> toGrpcMatchValuesRequestList(
      @Nonnull MatchValuesRequest apiRequest) {
    int num_values = apiRequest.distinctValues.size();
    // One request per page of at most MAX_PAGE_SIZE distinct values.
    int num_queries = (int) Math.ceil((double) num_values / MAX_PAGE_SIZE);
    // Example: 2500 values give ceil(2.5) = 3 pages, covering indices 0–999, 1000–1999 and
    // 2000–2499, and an empty list gives zero requests. The range stream is ordered, so the
    // collected list keeps page order despite parallel. Each page is a subList view of the
    // request's own list.
    return IntStream.range(0, num_queries)
        .parallel()
        .mapToObj(
            pageNum ->
                apiRequest.distinctValues.subList(
                    pageNum * MAX_PAGE_SIZE, Math.min(num_values, (pageNum + 1) * MAX_PAGE_SIZE)))
        .map(distinctValues -> MatchValuesModel.toGrpcMatchValuesRequest(apiRequest, distinctValues))
        .collect(Collectors.toList());
  }

  private static MatchServiceOuterClass.MatchValuesRequest toGrpcMatchValuesRequest(
      @Nonnull MatchValuesRequest apiRequest, List<DistinctValue> distinctValues) {
    MatchServiceOuterClass.MatchValuesRequest.Builder builder =
        MatchServiceOuterClass.MatchValuesRequest.newBuilder();

    addToBuilderIfNotNull(
        distinctValues, builder::addAllDistinctValues, DistinctValueModel::listToGrpcDefinition);
    addToBuilderIfNotNull(apiRequest.fieldConceptUri, builder::setFieldConceptUri);
    addToBuilderIfNotNull(
        apiRequest.matchValuesResponseIncludes,
        builder::setIncludes,
        MatchValuesResponseIncludesModel::toGrpcDefinition);

    return builder.build();
  }

  public static MatchValuesResponse toApiMatchValuesResponse(
      Map<MatchServiceOuterClass.MatchValuesRequest, MatchServiceOuterClass.MatchValuesResponse>
          requestToResponse) {
    // Matches are concatenated in the map's iteration order, so their order depends on the map the
    // caller supplies.
    final List<ValueMatch> matchesList =
        requestToResponse.values().stream()
            .flatMap(
                grpcResponse ->
                    grpcResponse.getMatchesList().parallelStream()
                        .map(ValueMatchModel::toApiDefinition))
            .collect(toList());
    // This counts the values actually placed in each request, and that count is the page's weight
    // in the average below.
    final double totalDistinctValues =
        requestToResponse.keySet().stream()
            .mapToDouble(MatchServiceOuterClass.MatchValuesRequest::getDistinctValuesCount)
            .sum();
    // Average of the per-page weights, weighted by the number of values in each page.
    final double totalMatchWeights =
        requestToResponse.entrySet().stream()
            .mapToDouble(
                entry ->
                    entry.getKey().getDistinctValuesCount()
                        * entry.getValue().getAverageMatchWeight())
            .sum();
    // Example: pages of 1000 values at 0.8 and 500 values at 0.5 give (800 + 250) / 1500 = 0.7. An
    // empty map makes this 0.0 / 0.0, which is NaN.
    final double averageMatchWeight = totalMatchWeights / totalDistinctValues;
    return new MatchValuesResponse(averageMatchWeight, matchesList);
  }
}
