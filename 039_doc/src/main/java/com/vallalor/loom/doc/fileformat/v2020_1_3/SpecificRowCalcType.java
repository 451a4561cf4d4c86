package com.vallalor.loom.doc.fileformat.v2020_1_3;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Defines the types of SpecificRowCalcs
 */
public enum SpecificRowCalcType {
  /**
   * JSON uses the spaced names "Fixed LOD" and "Rank", not the constant names.
   */
  @JsonProperty("Fixed LOD") FixedLOD,
  @JsonProperty("Rank") Rank
}
