/*
 * The "manual" kind of unpivot column information: an explicit list of binding strings under
 * "manualBindings". equals and hashCode both go through the list, so it must be set before either
 * is called.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_4;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UnpivotExtendedManualBindings extends UnpivotExtendedColumnInformation{
  @JsonProperty("manualBindings")
  private List<String> manualBindings;

  public List<String> getManualBindings() {
    return this.manualBindings;
  }

  public UnpivotExtendedManualBindings setManualBindings(List<String> manualBindings) {
    this.manualBindings = manualBindings;
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof UnpivotExtendedManualBindings) {
      UnpivotExtendedManualBindings other = (UnpivotExtendedManualBindings) obj;
      // Lists are equal only if they hold the same strings in the same order.
      return this.manualBindings.equals(other.manualBindings);
    }

    return false;
  }

  @Override
  public int hashCode() {
    return this.manualBindings.hashCode();
  }
}
