/*
 * Adds labelling to the detector contract: for one concept id, mark each sample value of a field
 * true or false.
 */
package com.vallalor.semantics.detection.detectors;

import com.vallalor.semantics.api.contract.fieldConceptService.Field;

import java.util.Map;

public interface ValueBasedDetector extends SemanticsDetector {
  Map<String, Double> detect(Field field);

  Map<Object, Boolean> label(Field field, String fieldConceptId, Map<Object, Boolean> labellingResult);
}
