/*
 * Groups connection types under one label; the connectionTypes array is omitted when null and
 * written as [] when empty.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectionTypeGroupPresModel extends BasePresentationModel {
  @JsonProperty("label")
  public String label;

  @JsonProperty("connectionTypes")
  public ConnectionTypePresModel[] connectionTypes;

  public ConnectionTypeGroupPresModel() {}
}
