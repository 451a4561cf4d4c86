package com.vallalor.loom.doc.versioning.utils;

import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.migrator.DirectlyRegisteredDocumentFeatures;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpers over sets of document features.
 */
public final class DocumentFeatureManagerUtils {
    private DocumentFeatureManagerUtils() {
    }

    /**
     * Returns a new set holding the given features less the directly registered ones, which have
     * no feature group or version to compare.
     */
    public static Set<DocumentFeature> removeDirectlyRegisteredDocumentFeatures(Set<DocumentFeature> documentFeatures) {
        Set<DocumentFeature> result = new HashSet<>(documentFeatures);
        result.removeAll(DirectlyRegisteredDocumentFeatures.getDocumentFeatures());
        return result;
    }
}
