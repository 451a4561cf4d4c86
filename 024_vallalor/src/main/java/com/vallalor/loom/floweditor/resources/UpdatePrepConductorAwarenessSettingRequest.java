package com.vallalor.loom.floweditor.resources;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of updateShowPrepConductorAwareness: whether the user is shown the flow server awareness prompt.
 */
public class UpdatePrepConductorAwarenessSettingRequest {

  @JsonProperty("enabled")
  private boolean enabled;

  public boolean getEnabled() {
    return enabled;
  }
}
