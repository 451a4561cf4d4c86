/*
 * Describes one selectable connection option: its name, connection type, server prompt text and
 * whether the port and service prompts show, carried in JSON through Jackson.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectionSettingsOptionPresModel extends BasePresentationModel {
  @JsonProperty("connectionOptionName")
  public String connectionOptionName;

  /**
   * Uses the key widgetAttrConnectiontype, the same key as the connection type in
   * ConnectionParamsPresModel.
   */
  @JsonProperty("widgetAttrConnectiontype")
  public String connectionType;

  @JsonProperty("serverNamePrompt")
  public String serverNamePrompt;

  @JsonProperty("showPortPrompt")
  public boolean showPortPrompt;

  @JsonProperty("showServicePrompt")
  public boolean showServiceNamePrompt;

  public ConnectionSettingsOptionPresModel() {}
}
