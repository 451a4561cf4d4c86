/*
 * Registers the single PredictionNode version, 2021.1.3, for node migration. A static block builds
 * one NodeDocumentFeatureEntity holding a PredictionNodeMigrator. It keeps that entity in an
 * unmodifiable static list shared by every instance and returned from getDocumentFeatureEntities
 * to the base manager's init.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2021_1_3.PredictionNode;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages migrations for {@link PredictionNode} class
 */
public class PredictionMigratorManager extends NodeMigratorManager {

    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.Prediction;

    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        // This string serves as both the feature id and the key for the base messages.
        final String v2021_1_3PredictionNodeId = "node.v2021_1_3.PredictionNode";

        featureEntities.add(new NodeDocumentFeatureEntity(
            v2021_1_3PredictionNodeId,
            FEATURE_GROUP,
            PredictionNode.class,
            MaestroReleasedVersions.MAESTRO_2021_1_3,
            new PredictionNodeMigrator(),
            DocumentFeatureMessages.getBaseMessages(v2021_1_3PredictionNodeId)));

        // Made read-only so that callers cannot add or remove versions from the shared list.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public PredictionMigratorManager() {
        super();
    }

    public PredictionMigratorManager(PredictionMigratorManager toCopy) {
        super(toCopy);
    }

    @Override
    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return FEATURE_GROUP;
    }

    @Override
    public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
        return documentFeatureEntities;
    }
}
