/*
 * Request body holding one credentials embedding-mode choice, built by Jackson through the
 * annotated constructor from the JSON property embeddingModeChoice and fixed after construction.
 */
package com.vallalor.loom.floweditor.resources.model.connections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.floweditor.services.connections.CredentialsEmbeddingModeSetting;

public class SetConnectionsEmbeddingModeRequest {

    private final CredentialsEmbeddingModeSetting embeddingModeChoice;

    /**
     * A missing property leaves the field null rather than failing, since Jackson passes null for
     * absent creator properties of object type.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public SetConnectionsEmbeddingModeRequest(@JsonProperty("embeddingModeChoice") CredentialsEmbeddingModeSetting embeddingModeChoice) {
        this.embeddingModeChoice = embeddingModeChoice;
    }

    public CredentialsEmbeddingModeSetting getEmbeddingModeChoice() {
        return this.embeddingModeChoice;
    }
}
