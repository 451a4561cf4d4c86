/*
 * Outgoing JSON reply holding one success flag for a draft save request.
 */
package com.vallalor.loom.rest.api.autosave;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AutosaveSaveDraftResponse{

    @JsonProperty("success")
    public final Boolean success;

    public AutosaveSaveDraftResponse(Boolean success){
        this.success = success;
    }
}
