/*
 * JSON request body naming the session whose draft is to be removed. Jackson fills its single
 * field through the annotated constructor.
 */
package com.vallalor.loom.rest.api.autosave;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AutosaveRemoveDraftRequestBody {

    @JsonProperty("sessionIdentifier")
    public final String sessionIdentifier;

    public AutosaveRemoveDraftRequestBody(
            @JsonProperty("sessionIdentifier") String sessionIdentifier
    ) {
        this.sessionIdentifier = sessionIdentifier;
    }
}
