/*
 * Request parameters pairing a connection ID with a map of connection attributes, each omitted
 * when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CheckHasUserReferenceParamsPresModel extends BasePresentationModel {
  @JsonProperty("connectionAttrs")
  public HashMap<String, String> connectionAttributes;

  /**
   * Read and written under the same "connectionId" key that the result model echoes back.
   */
  @JsonProperty("connectionId")
  public String connectionId;
}
