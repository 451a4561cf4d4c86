/*
 * Scores concepts by asking the local semantics services which of a field's sample values fall in
 * each concept's value domain. detect counts the lowercase string forms of the non-null samples
 * and fetches field matches for the field. For each concept it keeps the distinct, positively
 * weighted values that are not stopwords for that concept, then passes the counts and matches to
 * DetectionUtils for the confidence score. label asks the value-matching service about one concept
 * id and reports, per converted sample value, whether its match weight is positive.
 */
package com.vallalor.semantics.detection.detectors;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.vallalor.semantics.api.contract.fieldConceptService.Field;
import com.vallalor.semantics.api.contract.matchService.FieldMatch;
import com.vallalor.semantics.api.contract.matchService.FieldMatchIncludes;
import com.vallalor.semantics.api.contract.matchService.MatchValuesRequest;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponse;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponseIncludes;
import com.vallalor.semantics.api.contract.matchService.ValueMatch;
import com.vallalor.semantics.detection.LocalSemanticsDetectionService;
import com.vallalor.semantics.detection.utils.DetectionUtils;
import com.vallalor.semantics.detection.utils.ValueUtils;
import com.vallalor.semantics.service.LocalSemanticsService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ValueDomainBasedDetector implements ValueBasedDetector {

  @Override
  public Map<String, Double> detect(Field field) {
    Map<String, Double> detectionResult = new HashMap<>();
    Map<String, Long> lowerCaseNonNullDomain = ValueUtils.convertSampleValuesToLowerCaseStringDomainCount(field);
    long userValueTotalCount = lowerCaseNonNullDomain.values().stream().reduce(0L, Long::sum);
    // With no counted samples there is nothing to score, so the service call is skipped; a zero
    // total would also make the tf-idf ratio in DetectionUtils 0/0.
    if (userValueTotalCount == 0) {
      return detectionResult;
    }
    FieldMatchIncludes fieldMatchIncludes = new FieldMatchIncludes(false, true);
    List<FieldMatch> fieldMatches = LocalSemanticsDetectionService.INSTANCE.matchField(field, null, fieldMatchIncludes);
    // Values are lowercased the same way as the domain keys so that lookups in DetectionUtils
    // match, and distinct keeps each value once in the discrete rate; toMap has no merge function,
    // so two field matches with the same concept URI throw IllegalStateException.
    Map<String, List<Comparable>> dataRoleToSampleValueMatch = fieldMatches.stream().collect(Collectors.toMap(
        fm -> fm.fieldConceptURI,
        fm -> fm.valueMatches.stream().filter(vm -> vm.weight > 0)
            .map(vm -> ValueUtils.getStringFromSemanticsValue(vm.value, field.dataType).toLowerCase())
            .filter(v -> !TableauRolesValueStopwords.isStopword(fm.fieldConceptURI, v))
            .distinct()
            .collect(Collectors.toList())
    ));
    // ArrayListMultimap.putAll with an empty list adds no key, so concepts left with no values
    // after filtering are not scored at all.
    Multimap<String, Comparable> dataroleToSampleValueMatchMultiMap = ArrayListMultimap.create();
    dataRoleToSampleValueMatch.keySet().stream()
        .forEach(dataRole ->
            dataroleToSampleValueMatchMultiMap.putAll(dataRole, dataRoleToSampleValueMatch.get(dataRole)));

    return DetectionUtils.dataRolesMatchedConfidence(lowerCaseNonNullDomain, dataroleToSampleValueMatchMultiMap);
  }

  @Override
  public Map<Object, Boolean> label(Field field, String fieldConceptId, Map<Object, Boolean> labellingResult) {
    MatchValuesResponseIncludes matchValuesResponseIncludes = new MatchValuesResponseIncludes(true, null);
    MatchValuesRequest matchValuesRequest = new MatchValuesRequest(
        field.sampleValues,
        fieldConceptId,
        matchValuesResponseIncludes,
        null
    );
    MatchValuesResponse response = LocalSemanticsService.INSTANCE.matchValues(matchValuesRequest);
    // The passed-in map is replaced, not updated. Matches that convert to the same value share one
    // entry.
    labellingResult = response.matches.stream().collect(Collectors.toMap(
        value -> ValueUtils.getValueFromSemanticsValue(value.getValue(), field.dataType),
        value -> value.weight > 0,
        (a, b) -> a
    ));

    return labellingResult;
  }
}
