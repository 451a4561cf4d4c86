/*
 * Turns per-concept value matches into confidence scores. A score averages two parts: matched
 * values over distinct domain values, and a frequency-weighted share in which a value matched by
 * several concepts counts only partly for each. Only scores above 0.6 are kept.
 */
package com.vallalor.semantics.detection.utils;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.HashMap;
import java.util.Map;

public class DetectionUtils {
  private static final double DISCRETE_MATCH_RATE_WEIGHT = 0.5;
  private static final double TFIDF_MATCH_RATE_WEIGHT = 0.5;
  private static final double DETECTION_THRESHOLD = 0.6;

  public static double calculateValueBasedMatchRate(double discreteMatchRate, double tfIdfMatchRate){
    return DISCRETE_MATCH_RATE_WEIGHT * discreteMatchRate + TFIDF_MATCH_RATE_WEIGHT * tfIdfMatchRate;
  }

  public static Map<String, Double> dataRolesMatchedConfidence(Map<? extends Comparable, Long> userDomains,
    Multimap<String, Comparable> dataRoleToSampleValueMatch) {

    Map<String, Double> detectedRoles = new HashMap<>();
    // The inverted map gives, per value, every concept it matched, which the tf-idf step uses to
    // split that value's count.
    Multimap<Comparable, String> sampleValueToRolesMatchMap = Multimaps.invertFrom(
        dataRoleToSampleValueMatch,
        ArrayListMultimap.create()
    );
    // Example: counts {a:3, b:1}, concept R matched [a], S matched [a, b]; R gets discrete 1/2 =
    // 0.5 and tf-idf 1.5/(1.5+1) = 0.6, so confidence 0.55 and is dropped, while S gets 1.0 for
    // both and is kept at 1.0.
    for (String dataRoleId : dataRoleToSampleValueMatch.keySet()) {
      // discrete match rate: 0.5
      double discreteMatchRate = calculateDiscreteMatchRate(
          userDomains.size(),
          dataRoleToSampleValueMatch.get(dataRoleId).size()
      );
      // tf-idf match rate: 0.5
      double tfIdfMatchRate = calculateTfidfMatchRate(userDomains, sampleValueToRolesMatchMap, dataRoleId);
      // data role detection confidence
      double confidence = calculateValueBasedMatchRate (discreteMatchRate, tfIdfMatchRate);
      // Strict comparison: a confidence of exactly 0.6 is dropped, and a NaN confidence never
      // passes.
      if (confidence > DETECTION_THRESHOLD) {
        detectedRoles.put(dataRoleId, confidence);
      }
    }
    return detectedRoles;
  }

  private static double calculateTfidfMatchRate(Map<? extends Comparable, Long> domains,
                                                Multimap<Comparable, String> sampleValueToRolesMatchMap,
                                                String dataRoleId) {
    double tfIdfMatchedValues = 0;
    double tfIdfNonMatchedValues = 0;
    for (Comparable value : domains.keySet()) {
      double count = domains.get(value);
      if (sampleValueToRolesMatchMap.containsKey(value) && sampleValueToRolesMatchMap.get(value).size() > 0) {
        if (sampleValueToRolesMatchMap.get(value).contains(dataRoleId)) {
          // A value's count is split evenly across all concepts it matched, so a value shared by
          // three concepts adds a third of its count here.
          tfIdfMatchedValues += count / sampleValueToRolesMatchMap.get(value).size();
        } else {
          tfIdfNonMatchedValues += count / sampleValueToRolesMatchMap.get(value).size();
        }
      } else {
        tfIdfNonMatchedValues += count;
      }
    }
    return tfIdfMatchedValues / (tfIdfMatchedValues + tfIdfNonMatchedValues);
  }

  private static double calculateDiscreteMatchRate(int domainSize, int numberOfValuesMatched) {
    return domainSize > 0 ? numberOfValuesMatched * 1.0 / domainSize : 0;
  }
}
