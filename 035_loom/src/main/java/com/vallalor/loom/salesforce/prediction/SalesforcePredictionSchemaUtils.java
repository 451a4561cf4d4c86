/*
 * Builds column names that avoid names already taken by appending "-N" suffixes. Neither method
 * adds its result to the set, so callers must record the names they use.
 */
package com.vallalor.loom.salesforce.prediction;

import java.util.Set;

class SalesforcePredictionSchemaUtils {

  private static final String IMPACT_SUFFIX = " Impact";

  public static class ValueImpact {
    final String value;
    final String impact;

    public ValueImpact(String value, String impact) {
      this.value = value;
      this.impact = impact;
    }
  }

  /**
   * For example, ("Prediction", 2) gives "Prediction-2".
   */
  static String columnWithSuffix(String base, int suffix) {
    return base + "-" + suffix;
  }

  static String impactColumnFor(String valueColumn) {
    return valueColumn + IMPACT_SUFFIX;
  }

  /**
   * Tries the base, then base-1, base-2 and so on. If "Prediction" and "Prediction-1" exist, the
   * result is "Prediction-2".
   */
  static String uniqueName(String baseColumnName, Set<String> existingColumns) {
    String currentName = baseColumnName;
    int suffix = 1;
    while (existingColumns.contains(currentName)) {
      currentName = columnWithSuffix(baseColumnName, suffix);
      suffix++;
    }
    return currentName;
  }

  /**
   * Both names share one suffix and advance while either is taken. If only "Predictor 1 Impact"
   * exists, the result is "Predictor 1-1" and "Predictor 1 Impact-1".
   */
  static ValueImpact uniqueValueImpactNames(String baseValue, Set<String> existingColumns) {
    String baseImpact = impactColumnFor(baseValue);
    String valueResult = baseValue;
    String impactResult = baseImpact;
    int suffix = 1;
    while (existingColumns.contains(valueResult) || existingColumns.contains(impactResult)) {
      valueResult = columnWithSuffix(baseValue, suffix);
      impactResult = columnWithSuffix(baseImpact, suffix);
      suffix++;
    }
    return new ValueImpact(valueResult, impactResult);
  }

}
