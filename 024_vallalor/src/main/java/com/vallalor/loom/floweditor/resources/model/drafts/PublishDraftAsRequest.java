/*
 * Immutable request body for publishing a draft under a chosen project and name. It carries the
 * flow document, descriptive text, the draft version, a thumbnail, a graph string, an override
 * flag and a credentials embedding mode. Jackson fills every field through the annotated
 * constructor; the getters hand back what it received, and nothing is validated here.
 */
package com.vallalor.loom.floweditor.resources.model.drafts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.floweditor.services.drafts.CredentialsEmbedMode;

public class PublishDraftAsRequest {

    private final MaestroDocument doc;
    private final String projectLuid;
    private final String flowName;
    private final String description;
    /**
     * Version of the draft being published, kept as a plain string.
     */
    private final String draftVersion;
    private final String svgThumbnail;
    private final String flowGraph;
    /**
     * Primitive, so an absent shouldOverride property binds as false rather than null.
     */
    private final boolean shouldOverride;
    /**
     * Null when the JSON omits credentialsEmbedMode.
     */
    private final CredentialsEmbedMode credentialsEmbedMode;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public PublishDraftAsRequest(
        @JsonProperty("doc") MaestroDocument doc,
        @JsonProperty("projectLuid") String projectLuid,
        @JsonProperty("flowName") String flowName,
        @JsonProperty("description") String description,
        @JsonProperty("draftVersion") String draftVersion,
        @JsonProperty("svgThumbnail") String svgThumbnail,
        @JsonProperty("flowGraph") String flowGraph,
        @JsonProperty("shouldOverride") boolean shouldOverride,
        @JsonProperty("credentialsEmbedMode") CredentialsEmbedMode credentialsEmbedMode) {
        this.doc = doc;
        this.projectLuid = projectLuid;
        this.flowName = flowName;
        this.description = description;
        this.draftVersion = draftVersion;
        this.svgThumbnail = svgThumbnail;
        this.flowGraph = flowGraph;
        this.shouldOverride = shouldOverride;
        this.credentialsEmbedMode = credentialsEmbedMode;
    }

    public String getProjectLuid() {
        return this.projectLuid;
    }

    public String getFlowName() {
        return this.flowName;
    }

    public MaestroDocument getDoc() {
        return this.doc;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDraftVersion() {
        return this.draftVersion;
    }

    public String getSvgThumbnail() {
        return this.svgThumbnail;
    }

    public String getFlowGraph() {
        return flowGraph;
    }

    /**
     * Autoboxes the primitive field, so the Boolean returned is never null even though the type
     * would allow it.
     */
    public Boolean shouldOverride() {
        return this.shouldOverride;
    }

    public CredentialsEmbedMode getCredentialsEmbedMode() {
        return this.credentialsEmbedMode;
    }
}
