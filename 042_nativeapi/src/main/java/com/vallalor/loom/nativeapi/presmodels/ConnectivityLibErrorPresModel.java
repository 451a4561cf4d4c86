/*
 * Wraps one connectivity error message, sent under the key errorMessagePrep and omitted when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectivityLibErrorPresModel extends BasePresentationModel {
  @JsonProperty("errorMessagePrep")
  public String message;

  public ConnectivityLibErrorPresModel() {}
}
