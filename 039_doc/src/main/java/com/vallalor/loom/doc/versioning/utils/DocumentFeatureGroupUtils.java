package com.vallalor.loom.doc.versioning.utils;

import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;

/**
 * Loom document feature group related utility functions.
 */
public class DocumentFeatureGroupUtils {
    /**
     * Returns true if the given document feature is a MaestroDoc document feature.
     *
     * @param featureGroup The document feature group enum
     * @return True if the given document feature is part of MaestroDoc document feature
     */
    public static boolean isMaestroDocDocumentFeature(DocumentFeatureGroup featureGroup) {
        // featureGroup must be non-null because equals is called on it. Any other group gives
        // false.
        return featureGroup.equals(DocumentFeatureGroup.DisplaySettings)
                || featureGroup.equals(DocumentFeatureGroup.Metadata)
                || featureGroup.equals(DocumentFeatureGroup.Flow);
    }
}
