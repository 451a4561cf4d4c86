/*
 * Immutable request body for publishing an existing draft: the flow document, draft version, a
 * thumbnail string, a graph string and a credentials embedding mode. Unlike the publish-as request
 * it carries no project, name, description or override flag.
 */
package com.vallalor.loom.floweditor.resources.model.drafts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.floweditor.services.drafts.CredentialsEmbedMode;

public class PublishDraftRequest {

    private final MaestroDocument doc;
    private final String draftVersion;
    private final String svgThumbnail;
    private final String flowGraph;
    /**
     * Null when the JSON omits credentialsEmbedMode.
     */
    private final CredentialsEmbedMode credentialsEmbedMode;

    /**
     * Jackson binds each field by property name; omitted properties become null and no validation
     * happens here.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public PublishDraftRequest(
        @JsonProperty("doc") MaestroDocument doc,
        @JsonProperty("draftVersion") String draftVersion,
        @JsonProperty("svgThumbnail") String svgThumbnail,
        @JsonProperty("flowGraph") String flowGraph,
        @JsonProperty("credentialsEmbedMode") CredentialsEmbedMode credentialsEmbedMode) {
        this.doc = doc;
        this.draftVersion = draftVersion;
        this.svgThumbnail = svgThumbnail;
        this.flowGraph = flowGraph;
        this.credentialsEmbedMode = credentialsEmbedMode;
    }

    public MaestroDocument getDoc() {
        return this.doc;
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

    public CredentialsEmbedMode getCredentialsEmbedMode() {
        return this.credentialsEmbedMode;
    }
}
