/*
 * Result of a server connection holding an optional error, the connection ID, connection info,
 * settings and attributes, with null parts dropped.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectToServerResultPresModel extends BasePresentationModel {
  @JsonProperty("connectionError")
  public ConnectionErrorPresModel error;

  @JsonProperty("connectionId")
  public String connectionId;

  @JsonProperty("connectionInfo")
  public ConnectionInfoPresModel connectionInfo;

  @JsonProperty("connectionSettings")
  public ConnectionSettingsPresModel connectionSettings;

  /**
   * Uses the same "connectionAttrs" key as the request model, so the attribute map travels under
   * one name in both directions.
   */
  @JsonProperty("connectionAttrs")
  public HashMap<String, String> connectionAttributes;
}
