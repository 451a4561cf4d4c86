/*
 * Groups cube connection specification options with a title, the selected option index and a radio
 * button flag, serialized by Jackson.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CubeConnectionSpecificationPresModel extends BasePresentationModel {
  @JsonProperty("cubeConnectionSpecificationOptions")
  public CubeConnectionSpecificationOptionPresModel[] connectionOptions;

  @JsonProperty("connectionSpecificationTitle")
  public String connectionSpecificationTitle;

  /**
   * Primitive int, so it is always present in output, 0 by default.
   */
  @JsonProperty("selectedOptionIndex")
  public int selectedOptionIndex;

  @JsonProperty("usesRadioButton")
  public boolean usesRadioButton;

  public CubeConnectionSpecificationPresModel() {}
}
