/*
 * JSON request body carrying the list of open prep window UUIDs, stored exactly as Jackson passes
 * it to the annotated constructor.
 */
package com.vallalor.loom.rest.api.autosave;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AutosaveGetDraftRequestBody {

    @JsonProperty("openPrepWindowUuids")
    public final List<String> openPrepWindowUuids;

    public AutosaveGetDraftRequestBody(
            @JsonProperty("openPrepWindowUuids") List<String> openPrepWindowUuids
    ) {
        this.openPrepWindowUuids = openPrepWindowUuids;
    }
}
