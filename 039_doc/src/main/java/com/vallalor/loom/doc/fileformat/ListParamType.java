/*
 * Describes a list parameter type: the base kind is fixed to List, and elementType holds the
 * member type, which can itself be a ListParamType.
 */
package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ListParamType extends ParamType {

  @JsonProperty("elementType")
  public final ParamType elementType;

  public ListParamType(@JsonProperty("elementType") ParamType elementType) {
    super(BasicParamType.List);
    this.elementType = elementType;
  }
}
