/*
 * Result holding the asynchronous request ID as a primitive long, so it is always written, as 0 if
 * never set.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AsyncRequestResultPresModel extends BasePresentationModel {
  @JsonProperty("asyncRequestId")
  public long asyncRequestId; // ID of the asynchronous request
}
