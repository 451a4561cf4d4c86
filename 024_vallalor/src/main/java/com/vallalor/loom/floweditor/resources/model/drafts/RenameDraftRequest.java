/*
 * Immutable single-field request body carrying the new draft name; Jackson passes null for a
 * missing name property, and nothing here rejects blank values.
 */
package com.vallalor.loom.floweditor.resources.model.drafts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RenameDraftRequest {

    private final String name;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public RenameDraftRequest(@JsonProperty("name") String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
