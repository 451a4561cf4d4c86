/*
 * Request parameters for connecting to a server: a connection ID and a map of connection
 * attributes, each omitted when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectToServerParamsPresModel extends BasePresentationModel {
  @JsonProperty("connectionId")
  public String connectionId;

  @JsonProperty("connectionAttrs")
  public HashMap<String, String> connectionAttributes;
}
