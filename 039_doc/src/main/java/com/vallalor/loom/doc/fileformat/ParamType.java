package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/// A ParamType describes the type of a parameter
public class ParamType {
  // The basic parameter type of the param
  @JsonProperty("basicType")
  public final BasicParamType basicType;

  /**
   * basicType is the only state. Subclasses such as MapParamType fix it in their own constructors.
   */
  @JsonCreator
  public ParamType(@JsonProperty("basicType") BasicParamType basicType) {
    this.basicType = basicType;
  }
}
