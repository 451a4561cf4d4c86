/*
 * Reports the outcome of waiting on an asynchronous request: a description, a row count, output
 * text, an error message and two int result codes. Null strings are omitted, while the numeric
 * fields always appear.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class WaitForAsyncRequestResultPresModel extends BasePresentationModel {
  @JsonProperty("description") public String description;
  @JsonProperty("rowsTransmitted") public long rowsTransmitted;
  @JsonProperty("outputTdsText") public String outputTdsText;
  /**
   * Uses the same JSON key, errorMessagePrep, as the settings update result.
   */
  @JsonProperty("errorMessagePrep") public String errorMessage;
  @JsonProperty("asyncResult") public int asyncResult;
  @JsonProperty("waitResult") public int waitResult;
}
