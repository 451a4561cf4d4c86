/*
 * Pairs a connection type with the authentication options that apply to it, both omitted from the
 * JSON when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.AuthenticationEnumsAuthOption;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * connectionType is read and written under "widgetAttrConnectiontype", whose final t is lowercase,
 * so the exact spelling must be used.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnTypeToAuthOptionMappingPresModel extends BasePresentationModel {
  /*
      Authentication options of the connection type
  */
  @JsonProperty("authOptions")
  public AuthenticationEnumsAuthOption[] authOptions;

  /*
      Connection type
  */
  @JsonProperty("widgetAttrConnectiontype")
  public String connectionType;
}
