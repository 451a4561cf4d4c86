/*
 * Carries the result of a settings update as JSON, holding only an error message; when the message
 * is null, the key is left out.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateSettingsResultPresModel extends BasePresentationModel {
  @JsonProperty("errorMessagePrep") public String errorMsg;
}
