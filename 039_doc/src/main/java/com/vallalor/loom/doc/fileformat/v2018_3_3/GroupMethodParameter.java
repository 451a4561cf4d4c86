/*
 * Holds a fuzzy-clustering setting for grouping values: one of three algorithm kinds and a numeric
 * threshold. Jackson builds it through the annotated constructor, and the setters can change
 * either value afterwards.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GroupMethodParameter {

  /**
   * With Jackson's default enum handling, each constant is written and read by its exact name,
   * e.g. "Metaphone3".
   */
  public static enum FuzzyClusteringAlgorithmType {
    NGramFingerprint,
    Metaphone3,
    LevenshteinDistance;
  }

  @JsonProperty("groupMethod")
  private FuzzyClusteringAlgorithmType groupMethod;
  @JsonProperty("threshold")
  private double threshold;

  /**
   * Jackson passes the "groupMethod" and "threshold" JSON values here, so the two keys must match
   * the field annotations.
   */
  @JsonCreator
  public GroupMethodParameter(
      @JsonProperty("groupMethod") FuzzyClusteringAlgorithmType groupMethod,
      @JsonProperty("threshold") double threshold) {
    this.groupMethod = groupMethod;
    this.threshold = threshold;
  }

  public FuzzyClusteringAlgorithmType getGroupMethod() {
    return groupMethod;
  }

  public double getThreshold() {
    return threshold;
  }

  public void setGroupMethod(FuzzyClusteringAlgorithmType groupMethod) {
    this.groupMethod = groupMethod;
  }

  public void setThreshold(double threshold) {
    this.threshold = threshold;
  }

}
