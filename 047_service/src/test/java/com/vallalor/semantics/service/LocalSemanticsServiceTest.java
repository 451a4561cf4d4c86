package com.vallalor.semantics.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.semantics.api.contract.matchService.MatchValuesRequest;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponseIncludes;
import com.vallalor.semantics.api.contract.value.DistinctValue;
import com.vallalor.semantics.api.contract.value.SemanticsValue;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Matching sample values against the built-in concepts that the local service loads from its resources. */
class LocalSemanticsServiceTest {

  private static double averageMatchWeight(String fieldConceptUri, DistinctValue... values) {
    MatchValuesRequest request = new MatchValuesRequest(List.of(values), fieldConceptUri,
        new MatchValuesResponseIncludes(false, null), null);
    return LocalSemanticsService.INSTANCE.matchValues(request).averageMatchWeight;
  }

  private static DistinctValue value(String value, long frequency) {
    return new DistinctValue(new SemanticsValue(null, value, null, null), frequency);
  }

  @Test
  void eachValueWeighsAsOftenAsItOccurs() {
    // matched against the concept's reference values
    assertEquals(0.75, averageMatchWeight("global/geo/country", value("France", 3), value("Atlantis", 1)), 1e-9);
    // matched against the concept's value patterns
    assertEquals(0.75, averageMatchWeight("global/contactInfo/email", value("a@example.com", 3), value("nobody", 1)), 1e-9);
  }
}
