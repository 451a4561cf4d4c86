/*
 * Activation result echoing the product key, with the licensing CLI exit code and an optional
 * licensing error; the exit code is a primitive and always appears in output.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ActivateLicenseResultPresModel extends BasePresentationModel {
  @JsonProperty("productKey")
  public String productKey;

  @JsonProperty("licensingCliExitCode")
  public int licensingCLIExitCode;

  @JsonProperty("licensingError")
  public LicensingErrorPresModel error;
}
