/*
 * Describes one cube connection specification entry in JSON through Jackson: its specification
 * type, prompt, option id, current text, browse button flag, choices and selected index.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.ConnectionSpecificationType;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CubeConnectionSpecificationOptionPresModel extends BasePresentationModel {
  @JsonProperty("connectionSpecificationType")
  public ConnectionSpecificationType itemType;

  @JsonProperty("promptText")
  public String prompt;

  @JsonProperty("optionId")
  public String optionId;

  @JsonProperty("currentText")
  public String currentText;

  @JsonProperty("showBrowseButton")
  public boolean showBrowseButton;

  @JsonProperty("possibleChoices")
  public String[] possibleChoices;

  /**
   * Always written as an int, 0 when unset; this class does not check it against the length of
   * possibleChoices.
   */
  @JsonProperty("selectedOptionIndex")
  public int selectedOptionIndex;

  public CubeConnectionSpecificationOptionPresModel() {}
}
