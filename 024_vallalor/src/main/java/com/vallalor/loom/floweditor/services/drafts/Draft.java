/*
 * Pairs a draft's metadata with its MaestroDocument as one value; both references are fixed at
 * construction and returned as given.
 */
package com.vallalor.loom.floweditor.services.drafts;

import com.vallalor.loom.doc.maestrodocument.MaestroDocument;

public class Draft {
    private final DraftMetadata metadata;
    private final MaestroDocument doc;

    public Draft(DraftMetadata metadata, MaestroDocument doc) {
        this.metadata = metadata;
        this.doc = doc;
    }

    public DraftMetadata getMetadata() {
        return metadata;
    }

    public MaestroDocument getDoc() {
        return doc;
    }
}
