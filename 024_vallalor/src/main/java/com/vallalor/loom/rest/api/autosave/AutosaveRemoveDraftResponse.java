/*
 * Outgoing JSON reply holding one success flag, written under the property name success.
 */
package com.vallalor.loom.rest.api.autosave;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AutosaveRemoveDraftResponse {

    @JsonProperty("success")
    public final Boolean success;

    public AutosaveRemoveDraftResponse(
            Boolean success
    ) {
        this.success = success;
    }
}
