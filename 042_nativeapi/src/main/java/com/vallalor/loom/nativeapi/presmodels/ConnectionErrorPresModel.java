package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.ConnectionErrorCode;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * details travels as "errorDetailsPrep" and driverErrorMessage as "driverError". The Java names
 * are not the wire keys, so renaming a field leaves the JSON unchanged.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectionErrorPresModel extends BasePresentationModel {
  /*
      Summary of connection error.
  */
  @JsonProperty("errorHeadline")
  public String headline;

  /*
      Further information surrounding the error
  */
  @JsonProperty("errorDetailsPrep")
  public String[] details;

  /*
      Error message reported by the driver
  */
  @JsonProperty("driverError")
  public String driverErrorMessage;

  /**
   * The error code of the connection
   */
  @JsonProperty("connectionErrorCode")
  public ConnectionErrorCode errorCode;
}
