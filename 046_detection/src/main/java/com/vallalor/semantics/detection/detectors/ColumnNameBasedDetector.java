/*
 * Detects concept ids from a field's name alone: each id maps to regex strings, and if any of them
 * is found anywhere in the name, ignoring case, the id is returned with a fixed score of 1.0; ids
 * with no hit are absent.
 */
package com.vallalor.semantics.detection.detectors;

import com.vallalor.semantics.api.contract.fieldConceptService.Field;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ColumnNameBasedDetector implements SemanticsDetector {
  private static final double DETECTION_THRESHOLD = 1.0;
  Map<String, List<String>> columnNameRegex;

  public ColumnNameBasedDetector(Map<String, List<String>> columnNameRegex) {
    this.columnNameRegex = columnNameRegex;
  }

  @Override
  public Map<String, Double> detect(Field field) {
    Map<String, Double> detectionResult = new HashMap<>();
    for(String id: columnNameRegex.keySet()){
      for(String pattern: columnNameRegex.get(id)){
        Pattern columnNamePattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        // find() accepts a partial match, so a pattern "date" hits a name such as "order_date".
        boolean matched = columnNamePattern.matcher(field.name).find();
        if(matched){
          detectionResult.put(id, DETECTION_THRESHOLD);
        }
      }
    }
    return detectionResult;
  }
}
