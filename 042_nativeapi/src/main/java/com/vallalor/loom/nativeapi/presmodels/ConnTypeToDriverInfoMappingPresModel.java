package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Shares the "widgetAttrConnectiontype" spelling. isDriverInstalled is primitive, so it reads as
 * false when the key is absent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnTypeToDriverInfoMappingPresModel extends BasePresentationModel {
  /*
      Information to help user install missing driver
  */
  @JsonProperty("driverMissingInfo")
  public String driverMissingInfo;

  /*
      Does connection have a properly installed driver
  */
  @JsonProperty("isDriverInstalled")
  public boolean isDriverInstalled;

  /*
      Connection type
  */
  @JsonProperty("widgetAttrConnectiontype")
  public String connectionType;
}
