/*
 * Activation result holding an optional licensing error and the licensing CLI exit code; the code
 * is a primitive int, so it is always written, as 0 if unset.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ActivateLicenseATRResultPresModel extends BasePresentationModel {
  @JsonProperty("licensingError")
  public LicensingErrorPresModel error;

  @JsonProperty("licensingCliExitCode")
  public int licensingCLIExitCode;
}
