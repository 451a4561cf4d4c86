/*
 * Scores concepts by regex matches on a field's sample values. detect tests each distinct
 * lowercase sample string against every concept's patterns and hands the counts and matches to
 * DetectionUtils. label only turns false entries of a caller-supplied map to true for one concept.
 */
package com.vallalor.semantics.detection.detectors;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.vallalor.semantics.api.contract.fieldConceptService.Field;
import com.vallalor.semantics.detection.utils.DetectionUtils;
import com.vallalor.semantics.detection.utils.ValueUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ValuePatternBasedDetector implements ValueBasedDetector {
  Map<String, List<Pattern>> dataValueRegex;

  public ValuePatternBasedDetector(Map<String, List<Pattern>> dataValueRegex) {
    this.dataValueRegex = dataValueRegex;
  }

  @Override
  public Map<String, Double> detect(Field field) {
    Map<String, Long> lowerCaseNonNullDomain = ValueUtils.convertSampleValuesToLowerCaseStringDomainCount(field);
    Multimap<String, Comparable> dataRoleToSampleValueMatch = getDataRoleToValueMatch(lowerCaseNonNullDomain.keySet());
    return DetectionUtils.dataRolesMatchedConfidence(lowerCaseNonNullDomain, dataRoleToSampleValueMatch);
  }

  private Multimap<String, Comparable> getDataRoleToValueMatch(Set<? extends Comparable> values) {
    Multimap<String, Comparable> sampleValueToRolesMatchMap = ArrayListMultimap.create();
    for (Comparable value : values) {
      if(value==null) continue;
      for(String id: dataValueRegex.keySet()){
        for(Pattern pattern: dataValueRegex.get(id)){
          // Strings here are already lowercase, so a pattern without a case-insensitive flag only
          // hits lowercase text; find() allows partial matches.
          boolean matched = pattern.matcher(value.toString()).find();
          if(matched){
            sampleValueToRolesMatchMap.put(id, value);
            // Stops at the first matching pattern so each value is added once per concept, which
            // keeps the discrete match count at one per value.
            break;
          }
        }
      }
    }
    return sampleValueToRolesMatchMap;
  }

  @Override
    public Map<Object, Boolean> label(Field field, String fieldConceptId, Map<Object, Boolean> labellingResult) {
    assert dataValueRegex.size() == 1 && dataValueRegex.keySet().contains(fieldConceptId);

    for(Pattern pattern: dataValueRegex.get(fieldConceptId)){
      for(Object value: ValueUtils.convertSampleValuesToDomainCount(field).keySet()){
        // The map must already hold an entry for every converted sample value, since a missing key
        // makes get return null and this call throw; entries already true are left alone, and
        // patterns here see the typed values' toString, not lowercase strings.
        if (labellingResult.get(value).equals(false)) {
          boolean matched = pattern.matcher(value.toString()).find();
          if(matched){
            labellingResult.put(value, true);
          }
        }
      }
    }

    return labellingResult;
  }
}
