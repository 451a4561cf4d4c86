/*
 * Result carrying only an optional licensing error; when it is null the object serializes to an
 * empty JSON object.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ActivateTrialResultPresModel extends BasePresentationModel {
  @JsonProperty("licensingError")
  public LicensingErrorPresModel error;
}
