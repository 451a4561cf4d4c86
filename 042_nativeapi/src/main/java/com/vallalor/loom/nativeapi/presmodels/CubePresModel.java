/*
 * Carries one cube's short name, description, last updated text and full name, each omitted from
 * JSON when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CubePresModel extends BasePresentationModel {
  @JsonProperty("cubeName")
  public String name;

  @JsonProperty("cubeDescription")
  public String description;

  /**
   * Held as text, so no date parsing happens here.
   */
  @JsonProperty("cubeLastUpdated")
  public String lastUpdated;

  @JsonProperty("fullCubeName")
  public String fullName;

  public CubePresModel() {}
}
