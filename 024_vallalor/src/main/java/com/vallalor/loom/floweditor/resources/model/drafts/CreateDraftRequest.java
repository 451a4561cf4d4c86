/*
 * Immutable request body for creating a draft: a project identifier string and a flow document,
 * both bound by Jackson through the annotated constructor.
 */
package com.vallalor.loom.floweditor.resources.model.drafts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;

public class CreateDraftRequest {

    private final String projectLuid;
    private final MaestroDocument doc;

    /**
     * Absent JSON properties arrive as null, and the constructor does no checks of its own.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public CreateDraftRequest(
        @JsonProperty("projectLuid") String projectLuid,
        @JsonProperty("doc") MaestroDocument doc) {
        this.projectLuid = projectLuid;
        this.doc = doc;
    }

    public String getProjectLuid() {
        return this.projectLuid;
    }

    public MaestroDocument getDoc() {
        return this.doc;
    }
}
