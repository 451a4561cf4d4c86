/*
 * Holds a fuzzy clustering choice and a numeric threshold that Jackson reads from and writes to
 * JSON under the keys groupMethod and threshold. Remap carries an instance under its
 * groupMethodProps key.
 */
package com.vallalor.loom.doc.fileformat.v2019_1_4;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GroupMethodParameter {
  /**
   * By default Jackson matches these constants to JSON by their exact names, so renaming one
   * changes which text is accepted.
   */
  public enum FuzzyClusteringAlgorithmType {
    NGramFingerprint,
    Metaphone3,
    LevenshteinDistance,
    FastMatch;
  }

  @JsonProperty("groupMethod")
  private GroupMethodParameter.FuzzyClusteringAlgorithmType groupMethod;
  @JsonProperty("threshold")
  private double threshold;

  /**
   * Jackson builds instances through this constructor. By default, a missing threshold key leaves
   * the primitive double at 0.0 and a missing groupMethod leaves null.
   */
  @JsonCreator
  public GroupMethodParameter(@JsonProperty("groupMethod") GroupMethodParameter.FuzzyClusteringAlgorithmType groupMethod, @JsonProperty("threshold") double threshold) {
    this.groupMethod = groupMethod;
    this.threshold = threshold;
  }
  public GroupMethodParameter.FuzzyClusteringAlgorithmType getGroupMethod() { return this.groupMethod; }

  public double getThreshold() {
    return this.threshold;
  }

  public void setGroupMethod(GroupMethodParameter.FuzzyClusteringAlgorithmType groupMethod) {
    this.groupMethod = groupMethod;
  }

  public void setThreshold(double threshold) {
    this.threshold = threshold;
  }

}
