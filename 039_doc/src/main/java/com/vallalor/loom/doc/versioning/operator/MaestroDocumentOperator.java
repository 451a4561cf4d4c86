/*
 * Migrates a whole document by running one operation on each of its three parts, the flow as a
 * LoomDoc, the display settings and the metadata, each through its own operator, then building a
 * new MaestroDocument from the results. Parts are processed in that fixed order, so if one throws,
 * the later parts are not migrated and no document is returned. The SVG thumbnail is carried over
 * unchanged. The three operators are static, created once when the class initializes and shared by
 * every call.
 */
package com.vallalor.loom.doc.versioning.operator;

import com.vallalor.loom.doc.exceptions.InvalidDocumentMigrationException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentDisplaySettings;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentMetadata;
import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.Set;

/**
 * MaestroDocumentOperator provides document level utilities to migrate the document to different version -
 * * upgrade up-migrates the document to the target document version
 * * downgrade down-migrates the document to a compatible document version for the target Maestro version
 * * forceDowngrade down-migrates the document to a compatible document version for the target Maestro version ignoring
 * any major incompatibility features
 * * getMinimumSoftwareVersion returns the minimum Maestro version supported by all the features used in the document.
 */
public class MaestroDocumentOperator {
    /**
     * Constructing the display settings and metadata operators performs their registry lookups, so
     * a mistyped registry entry makes this class fail to initialize.
     */
    private static final FlowDocOperator flowOperator = new FlowDocOperator();
    private static final DisplaySettingsDocOperator displaySettingsOperator = new DisplaySettingsDocOperator();
    private static final MetadataDocOperator metadataOperator = new MetadataDocOperator();

    public static MaestroDocument upgrade(MaestroDocument maestroDocument, Set<DocumentFeature> supportedDocumentFeatures)
            throws MaestroDocumentException {
        // All three parts are migrated against the same supported feature set, and each operator
        // picks the target version for its own group.
        LoomDoc upgradedLoomDoc = flowOperator.upgrade(maestroDocument.getLoomDoc(), supportedDocumentFeatures);
        MaestroDocumentDisplaySettings upgradedDisplaySettings = displaySettingsOperator.upgrade(maestroDocument.getDisplaySettings(), supportedDocumentFeatures);
        MaestroDocumentMetadata upgradedMetadata = metadataOperator.upgrade(maestroDocument.getMetadata(), supportedDocumentFeatures);
        // The thumbnail is passed through as is; only the three migrated parts differ from the
        // input.
        return new MaestroDocument(upgradedLoomDoc, upgradedDisplaySettings, upgradedMetadata, maestroDocument.getSvgThumbnail());
    }

    public static MaestroDocument downgrade(MaestroDocument maestroDocument, Set<DocumentFeature> supportedDocumentFeatures)
            throws MaestroDocumentException {

        // Same order as upgrade; each operator again takes the highest supported version of its
        // group as the other end of the migration.
        LoomDoc downgradedLoomDoc = flowOperator.downgrade(maestroDocument.getLoomDoc(), supportedDocumentFeatures);
        MaestroDocumentDisplaySettings downgradedDisplaySettings = displaySettingsOperator.downgrade(maestroDocument.getDisplaySettings(), supportedDocumentFeatures);
        MaestroDocumentMetadata downgradedMetadata = metadataOperator.downgrade(maestroDocument.getMetadata(), supportedDocumentFeatures);
        return new MaestroDocument(downgradedLoomDoc, downgradedDisplaySettings, downgradedMetadata, maestroDocument.getSvgThumbnail());
    }

    public static MaestroDocument forceDowngrade(MaestroDocument maestroDocument, MaestroSoftwareVersion targetSoftwareVersion,
            Set<DocumentFeature> supportedDocumentFeatures) throws InvalidDocumentMigrationException {
        // The target software version goes to every part, though the display settings and metadata
        // operators only delegate to their plain downgrade.
        LoomDoc forceDowngradedLoomDoc = flowOperator.forceDowngrade(maestroDocument.getLoomDoc(), targetSoftwareVersion,
                supportedDocumentFeatures);
        MaestroDocumentDisplaySettings forceDowngradedDisplaySettings = displaySettingsOperator.forceDowngrade(maestroDocument.getDisplaySettings(),
                targetSoftwareVersion, supportedDocumentFeatures);
        MaestroDocumentMetadata forceDowngradedMetadata = metadataOperator.forceDowngrade(maestroDocument.getMetadata(), targetSoftwareVersion,
                supportedDocumentFeatures);
        return new MaestroDocument(forceDowngradedLoomDoc, forceDowngradedDisplaySettings, forceDowngradedMetadata, maestroDocument.getSvgThumbnail());
    }

    public static MaestroSoftwareVersion getMinimumSoftwareVersion(MaestroDocument maestroDocument) {
        // Each part reports its own version independently; the document's value depends on all
        // three.
        MaestroSoftwareVersion flowMinimumSoftwareVersion = flowOperator.getMinimumSoftwareVersion(maestroDocument.getLoomDoc());
        MaestroSoftwareVersion displaySettingsMinimumSoftwareVersion = displaySettingsOperator.getMinimumSoftwareVersion(maestroDocument.getDisplaySettings());
        MaestroSoftwareVersion metadataMinimumSoftwareVersion = metadataOperator.getMinimumSoftwareVersion(maestroDocument.getMetadata());

        // Combines the three pairwise: for flow A, settings B and metadata C the call is
        // getMinimumSoftwareVersion(getMinimumSoftwareVersion(A, B), C), so every part affects the
        // result.
        return MaestroSoftwareVersion.getMinimumSoftwareVersion(
                MaestroSoftwareVersion.getMinimumSoftwareVersion(flowMinimumSoftwareVersion, displaySettingsMinimumSoftwareVersion),
                metadataMinimumSoftwareVersion);
    }
}
