/*
 * Splits the value concepts for one field concept into upsert requests of at most MAX_PAGE_SIZE
 * concepts each, and every request carries the same field concept URI. Paging uses ceil division
 * and subList views, so 1500 concepts give two requests of 1000 and 500, and an empty list gives
 * none.
 */
package com.vallalor.semantics.service.local.models.requests.valueConceptService;

import com.vallalor.semantics.ValueConceptServiceOuterClass;
import com.vallalor.semantics.api.contract.valueConcept.ValueConcept;
import com.vallalor.semantics.service.local.models.types.ValueConceptModel;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Nonnull;

public class UpsertValueConceptsModel {
  public static int MAX_PAGE_SIZE = 1000;

  public static List<ValueConceptServiceOuterClass.UpsertValueConceptsRequest>
      toGrpcUpsertValueConceptsRequestList(
          String fieldConceptUri, @Nonnull List<ValueConcept> valueConcepts) {
    int num_values = valueConcepts.size();
    // One request per page of at most MAX_PAGE_SIZE value concepts.
    int num_queries = (int) Math.ceil((double) num_values / MAX_PAGE_SIZE);
    // The returned list keeps page order because the range stream is ordered.
    return IntStream.range(0, num_queries)
        .parallel()
        .mapToObj(
            pageNum ->
                valueConcepts.subList(
                    pageNum * MAX_PAGE_SIZE, Math.min(num_values, (pageNum + 1) * MAX_PAGE_SIZE)))
        .map(
            distinctValues ->
                toGrpcUpsertValueConceptsRequest(fieldConceptUri, distinctValues))
        .collect(Collectors.toList());
  }

  private static ValueConceptServiceOuterClass.UpsertValueConceptsRequest
      toGrpcUpsertValueConceptsRequest(String uri, @Nonnull List<ValueConcept> valueConcepts) {
    // There is no null check here: the URI goes straight to the generated protobuf setter, which
    // rejects null. So fieldConceptUri must be non-null whenever there is at least one page.
    return ValueConceptServiceOuterClass.UpsertValueConceptsRequest.newBuilder()
        .setFieldConceptUri(uri)
        .addAllValueConcepts(ValueConceptModel.listToGrpcDefinition(valueConcepts))
        .build();
  }
}
