package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeature;

import java.util.Collections;
import java.util.Set;

/**
 * Document features registered by id alone, without a migrator manager or a document feature
 * version behind them. This code base registers none, so the set is empty.
 */
public final class DirectlyRegisteredDocumentFeatures {
    private static final Set<DocumentFeature> DOCUMENT_FEATURES = Collections.emptySet();

    private DirectlyRegisteredDocumentFeatures() {
    }

    public static Set<DocumentFeature> getDocumentFeatures() {
        return DOCUMENT_FEATURES;
    }
}
