package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.annotation.JsonProperty;

// A MapParamType describes a map parameter type with key and value specifications
public class MapParamType extends ParamType {

  // The parameter type of the key of the map param
  @JsonProperty("keyType")
  public final ParamType keyType;

  // The parameter type of the value of the map param
  @JsonProperty("valueType")
  public final ParamType valueType;

  /**
   * basicType is always Map here whatever the JSON says. keyType and valueType are ParamTypes in
   * their own right and can nest further maps.
   */
  public MapParamType(@JsonProperty("keyType") ParamType keyType, @JsonProperty("valueType") ParamType valueType) {
    super(BasicParamType.Map);
    this.keyType = keyType;
    this.valueType = valueType;
  }
}
