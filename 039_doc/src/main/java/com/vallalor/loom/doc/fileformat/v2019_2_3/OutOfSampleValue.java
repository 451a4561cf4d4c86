/*
 * Pairs a string value with a boolean flag and defines value equality over both; with no
 * annotations and an implicit no-argument constructor, Jackson maps it through the getters and
 * setters as oosValue and isInFilter.
 */
package com.vallalor.loom.doc.fileformat.v2019_2_3;

import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

public class OutOfSampleValue {

  private StringParameter oosValue;

  private BoolParameter isInFilter;

  public StringParameter getOosValue() {
    return oosValue;
  }

  public void setOosValue(StringParameter oosValue) {
    this.oosValue = oosValue;
  }

  public BoolParameter getIsInFilter() {
    return isInFilter;
  }

  public void setIsInFilter(BoolParameter inFilter) {
    isInFilter = inFilter;
  }

  /**
   * Hashes the same two fields that equals compares, so equal objects always get equal hashes.
   */
  @Override
  public int hashCode() {
    return Objects.hash(oosValue, isInFilter);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof OutOfSampleValue objToCompare)) {
      return false;
    }
    return Objects.equals(oosValue, objToCompare.oosValue) &&
        Objects.equals(isInFilter, objToCompare.isInFilter);
  }

}
