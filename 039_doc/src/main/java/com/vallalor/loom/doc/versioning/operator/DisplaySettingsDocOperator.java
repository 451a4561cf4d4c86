/*
 * Migrates a document's display settings between feature versions. It maps the settings' major and
 * minor version to a document feature, picks the highest supported DisplaySettings feature as the
 * other end, and runs DisplaySettingsDocMigratorManager between the two versions. Content is
 * wrapped in DisplaySettingsDocContent for the manager and unwrapped from its result.
 * forceDowngrade reuses downgrade as is, and getMinimumSoftwareVersion passes the settings'
 * current numerical version to the manager's getLowestDowngradeSoftwareVersion.
 */
package com.vallalor.loom.doc.versioning.operator;

import com.vallalor.loom.doc.maestrodocument.MaestroDocumentDisplaySettings;
import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.DocumentFeatureManager;
import com.vallalor.loom.doc.versioning.DocumentFeatureVersion;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;
import com.vallalor.loom.doc.versioning.MigratorManagerRegistry;
import com.vallalor.loom.doc.versioning.migrator.DisplaySettingsDocContent;
import com.vallalor.loom.doc.versioning.migrator.DisplaySettingsDocMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.DocumentMigratorManager;
import com.vallalor.loom.doc.versioning.migrator.NumericalVersion;

import java.util.Set;

public class DisplaySettingsDocOperator extends Operator<MaestroDocumentDisplaySettings> {

    private final DocumentFeatureGroup featureGroup = DocumentFeatureGroup.DisplaySettings;
    /**
     * Looked up in the registry each time an operator is constructed; the cast throws
     * ClassCastException at that moment if the registry holds another manager type for this group.
     */
    private final DocumentMigratorManager migratorManager = (DisplaySettingsDocMigratorManager) MigratorManagerRegistry
            .getMigratorManager(featureGroup);

    @Override
    public MaestroDocumentDisplaySettings upgrade(MaestroDocumentDisplaySettings displaySettings,
            Set<DocumentFeature> supportedDocumentFeatures) {
        DocumentFeature sourceDocumentFeature = DocumentFeatureManager.getMaestroDocDocumentFeature(featureGroup, displaySettings.getMajorVersion(),
                displaySettings.getMinorVersion());
        // The highest feature of this group by first supported software version; null when no
        // supported feature belongs to DisplaySettings.
        DocumentFeature targetDocumentFeature = findHighestVersionDocumentFeatureByKnownGroup(featureGroup, supportedDocumentFeatures);
        // Checked only when assertions are enabled; otherwise a null target fails with
        // NullPointerException at getId below.
        assert targetDocumentFeature != null;
        DocumentFeatureVersion sourceVersion = DocumentFeatureManager.getDocumentFeatureVersion(sourceDocumentFeature.getId());
        DocumentFeatureVersion targetVersion = DocumentFeatureManager.getDocumentFeatureVersion(targetDocumentFeature.getId());
        DisplaySettingsDocContent content = new DisplaySettingsDocContent(displaySettings);
        // The manager returns a general content type, so the result is cast back to the display
        // settings wrapper before unwrapping.
        DisplaySettingsDocContent upgradedContent = (DisplaySettingsDocContent) migratorManager.upgrade(content, sourceVersion.getVersion(),
                targetVersion.getVersion());
        return upgradedContent.getContent();
    }


    @Override
    public MaestroDocumentDisplaySettings downgrade(MaestroDocumentDisplaySettings displaySettings,
            Set<DocumentFeature> supportedDocumentFeatures) {
        DocumentFeature sourceDocumentFeature = DocumentFeatureManager.getMaestroDocDocumentFeature(featureGroup, displaySettings.getMajorVersion(),
                displaySettings.getMinorVersion());
        DocumentFeature targetDocumentFeature = findHighestVersionDocumentFeatureByKnownGroup(featureGroup, supportedDocumentFeatures);
        assert targetDocumentFeature != null;
        DocumentFeatureVersion sourceVersion = DocumentFeatureManager.getDocumentFeatureVersion(sourceDocumentFeature.getId());
        DocumentFeatureVersion targetVersion = DocumentFeatureManager.getDocumentFeatureVersion(targetDocumentFeature.getId());
        DisplaySettingsDocContent content = new DisplaySettingsDocContent(displaySettings);
        // Unlike upgrade, the highest supported version is passed first and the settings' own
        // version second.
        DisplaySettingsDocContent downgradedContent = (DisplaySettingsDocContent) migratorManager.downgrade(content, targetVersion.getVersion(),
                sourceVersion.getVersion());
        return downgradedContent.getContent();
    }

    @Override
    public MaestroDocumentDisplaySettings forceDowngrade(MaestroDocumentDisplaySettings displaySettings,
            MaestroSoftwareVersion targetSoftwareVersion, Set<DocumentFeature> supportedDocumentFeatures) {
        // The target software version is not consulted, so the result equals a plain downgrade
        // with the same supported features.
        return downgrade(displaySettings, supportedDocumentFeatures);
    }

    @Override
    public MaestroSoftwareVersion getMinimumSoftwareVersion(MaestroDocumentDisplaySettings displaySettings) {
        DocumentFeature sourceDocumentFeature = DocumentFeatureManager.getMaestroDocDocumentFeature(featureGroup, displaySettings.getMajorVersion(),
                displaySettings.getMinorVersion());
        DocumentFeatureVersion sourceVersion = DocumentFeatureManager.getDocumentFeatureVersion(sourceDocumentFeature.getId());
        // The cast requires the stored version to be a NumericalVersion; any other version type
        // throws ClassCastException here.
        NumericalVersion numericalVersion = (NumericalVersion) sourceVersion.getVersion();
        return migratorManager.getLowestDowngradeSoftwareVersion(new DisplaySettingsDocContent(displaySettings), numericalVersion);
    }

}
