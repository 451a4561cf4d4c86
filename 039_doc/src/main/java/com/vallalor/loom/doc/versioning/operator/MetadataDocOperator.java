/*
 * Migrates a document's metadata between feature versions in the same way as display settings. It
 * resolves the metadata's major and minor version to a Metadata feature, takes the highest
 * supported Metadata feature as the other end, wraps the object in MetadataDocContent and lets
 * MetadataDocMigratorManager step between the two versions. forceDowngrade falls back to
 * downgrade, and getMinimumSoftwareVersion passes the current numerical version to the manager.
 */
package com.vallalor.loom.doc.versioning.operator;

import com.vallalor.loom.doc.maestrodocument.MaestroDocumentMetadata;
import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.DocumentFeatureManager;
import com.vallalor.loom.doc.versioning.DocumentFeatureVersion;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;
import com.vallalor.loom.doc.versioning.MigratorManagerRegistry;
import com.vallalor.loom.doc.versioning.migrator.DocumentMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.MetadataDocContent;
import com.vallalor.loom.doc.versioning.migrator.MetadataDocMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.NumericalVersion;

import java.util.Set;

public class MetadataDocOperator extends Operator<MaestroDocumentMetadata> {

    private final DocumentFeatureGroup featureGroup = DocumentFeatureGroup.Metadata;
    /**
     * Resolved from the registry per operator instance; the cast fails with ClassCastException
     * during construction if the Metadata entry is of another manager type.
     */
    private final DocumentMigratorManager migratorManager = (MetadataDocMigratorManager) MigratorManagerRegistry.getMigratorManager(featureGroup);

    @Override
    public MaestroDocumentMetadata upgrade(MaestroDocumentMetadata metadataDoc, Set<DocumentFeature> supportedDocumentFeatures) {
        DocumentFeature sourceDocumentFeature = DocumentFeatureManager.getMaestroDocDocumentFeature(featureGroup, metadataDoc.getMajorVersion(),
                metadataDoc.getMinorVersion());
        // Chosen by comparing first supported software versions; on a tie the feature met first in
        // the set's iteration order is kept.
        DocumentFeature targetDocumentFeature = findHighestVersionDocumentFeatureByKnownGroup(featureGroup, supportedDocumentFeatures);
        // With assertions disabled a null target is not caught here and fails at getId on the next
        // lines.
        assert targetDocumentFeature != null;
        DocumentFeatureVersion sourceVersion = DocumentFeatureManager.getDocumentFeatureVersion(sourceDocumentFeature.getId());
        DocumentFeatureVersion targetVersion = DocumentFeatureManager.getDocumentFeatureVersion(targetDocumentFeature.getId());
        MetadataDocContent content = new MetadataDocContent(metadataDoc);
        // The source version comes from the metadata object itself, the target from the supported
        // feature set.
        MetadataDocContent upgradedContent = (MetadataDocContent) migratorManager.upgrade(content, sourceVersion.getVersion(), targetVersion.getVersion());
        return upgradedContent.getContent();
    }

    @Override
    public MaestroDocumentMetadata downgrade(MaestroDocumentMetadata metadataDoc, Set<DocumentFeature> supportedDocumentFeatures) {
        DocumentFeature sourceDocumentFeature = DocumentFeatureManager.getMaestroDocDocumentFeature(featureGroup, metadataDoc.getMajorVersion(),
                metadataDoc.getMinorVersion());
        DocumentFeature targetDocumentFeature = findHighestVersionDocumentFeatureByKnownGroup(featureGroup, supportedDocumentFeatures);
        assert targetDocumentFeature != null;
        DocumentFeatureVersion sourceVersion = DocumentFeatureManager.getDocumentFeatureVersion(sourceDocumentFeature.getId());
        DocumentFeatureVersion targetVersion = DocumentFeatureManager.getDocumentFeatureVersion(targetDocumentFeature.getId());
        MetadataDocContent content = new MetadataDocContent(metadataDoc);
        // Versions are passed in the reverse order of upgrade: highest supported first, the
        // metadata's own version second.
        MetadataDocContent downgradedContent = (MetadataDocContent) migratorManager.downgrade(content, targetVersion.getVersion(), sourceVersion.getVersion());
        return downgradedContent.getContent();
    }

    @Override
    public MaestroDocumentMetadata forceDowngrade(MaestroDocumentMetadata metadataDoc, MaestroSoftwareVersion targetSoftwareVersion,
            Set<DocumentFeature> supportedDocumentFeatures) {
        // Ignores the target software version; the outcome is identical to downgrade with the same
        // supported features.
        return downgrade(metadataDoc, supportedDocumentFeatures);
    }

    @Override
    public MaestroSoftwareVersion getMinimumSoftwareVersion(MaestroDocumentMetadata metadataDoc) {
        DocumentFeature sourceDocumentFeature = DocumentFeatureManager.getMaestroDocDocumentFeature(featureGroup, metadataDoc.getMajorVersion(),
                metadataDoc.getMinorVersion());
        DocumentFeatureVersion sourceVersion = DocumentFeatureManager.getDocumentFeatureVersion(sourceDocumentFeature.getId());
        // The cast expects a NumericalVersion; any other version type makes this method throw
        // ClassCastException.
        NumericalVersion numericalVersion = (NumericalVersion) sourceVersion.getVersion();
        return migratorManager.getLowestDowngradeSoftwareVersion(new MetadataDocContent(metadataDoc), numericalVersion);
    }
}
