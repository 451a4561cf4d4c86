/*
 * Request parameters naming the asynchronous request to wait for; the id is a primitive long, so
 * it is always serialized, as 0 by default.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class WaitForAsyncRequestParamsPresModel extends BasePresentationModel {
  @JsonProperty("asyncRequestId") public long asyncRequestId;
}
