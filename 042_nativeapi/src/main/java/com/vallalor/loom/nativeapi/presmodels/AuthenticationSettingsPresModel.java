/*
 * Authentication settings made of a prompt string, a mode and a list of options, each omitted when
 * null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.AuthenticationEnumsAuthOption;
import com.vallalor.loom.nativeapi.enums.AuthenticationEnumsMode;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AuthenticationSettingsPresModel extends BasePresentationModel {
  @JsonProperty("authenticationPrompt")
  public String authenticationPrompt;

  @JsonProperty("authMode")
  public AuthenticationEnumsMode authMode;

  /**
   * A null array is left out of the output, while an empty array is written as []; Jackson
   * converts each element according to that enum type.
   */
  @JsonProperty("authOptions")
  public AuthenticationEnumsAuthOption[] authOptions;
}
