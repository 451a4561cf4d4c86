package com.vallalor.loom.doc.versioning.operator;

import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.DocumentFeatureManager;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.Set;

/**
 * The abstract class is the base class for different types of operators
 * * upgrade up-migrates the objects to the target document feature version
 * * downgrade down-migrates the objects to a compatible document version for the target Maestro version
 * * forceDowngrade down-migrates the objects to a compatible document version for the target Maestro version ignoring
 * any major incompatibility features
 * * getMinimumSoftwareVersion returns the minimum Maestro version supported by all the features used in the objects.
 */
public abstract class Operator<T> {

    public abstract T upgrade(T doc, Set<DocumentFeature> supportedDocumentFeatures) throws MaestroDocumentException;

    public abstract T downgrade(T doc, Set<DocumentFeature> supportedDocumentFeatures) throws MaestroDocumentException;

    public abstract T forceDowngrade(T doc, MaestroSoftwareVersion targetSoftwareVersion, Set<DocumentFeature> supportedDocumentFeatures)
            throws MaestroDocumentException;

    public abstract MaestroSoftwareVersion getMinimumSoftwareVersion(T doc);

    /**
     * Returns null when no feature in documentFeatures belongs to featureGroup, including when the
     * set is empty. Callers must handle that case.
     */
    protected DocumentFeature findHighestVersionDocumentFeatureByKnownGroup(DocumentFeatureGroup featureGroup,
            Set<DocumentFeature> documentFeatures) {
        DocumentFeature targetDocumentFeature = null;
        for (DocumentFeature supportDocFeature : documentFeatures) {
            DocumentFeatureGroup supportFeatureGroup = DocumentFeatureManager.getDocumentFeatureGroup(supportDocFeature.getId());
            // Features are ranked by the first software version they are supported in, not by
            // document version number. With a strict less-than, a feature only replaces the
            // current pick when it is strictly newer. On ties the first one met in the set's
            // iteration order is kept.
            if (supportFeatureGroup.equals(featureGroup) && (targetDocumentFeature == null || targetDocumentFeature.getFirstSoftwareVersionSupportedIn()
                    .compareTo(supportDocFeature.getFirstSoftwareVersionSupportedIn()) < 0)) {
                targetDocumentFeature = supportDocFeature;
            }
        }
        return targetDocumentFeature;
    }
}
