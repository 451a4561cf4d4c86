/*
 * Immutable request body for saving a draft, pairing the flow document with a draft version
 * string; Jackson builds it through the annotated constructor.
 */
package com.vallalor.loom.floweditor.resources.model.drafts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;

public class SaveDraftRequest {

    private final MaestroDocument doc;
    private final String draftVersion;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public SaveDraftRequest(
        @JsonProperty("doc") MaestroDocument doc,
        @JsonProperty("draftVersion") String draftVersion) {
        // Assignment order does not matter here; the two fields are independent, and either may be
        // null when its property is absent.
        this.draftVersion = draftVersion;
        this.doc = doc;
    }

    public MaestroDocument getDoc() {
        return this.doc;
    }

    public String getDraftVersion() {
        return this.draftVersion;
    }
}
