/*
 * Contract for detectors that map a field to concept ids with confidence scores.
 */
package com.vallalor.semantics.detection.detectors;

import com.vallalor.semantics.api.contract.fieldConceptService.Field;

import java.util.Map;

public interface SemanticsDetector {
  Map<String, Double> detect(Field field);
}
