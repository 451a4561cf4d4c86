/*
 * Registers the 2021_1_3 SuperPredictionNode as a super-node feature, with MAESTRO_2021_1_3 as its
 * released version. It extends SuperNodeMigratorManager, so downgrade version queries go through
 * that override. The static block builds one entity once, and the overrides return the shared
 * group and list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2021_1_3.SuperPredictionNode;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuperPredictionMigratorManager extends SuperNodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.SuperPrediction;
    private static final String v2021_1_3SuperPredictionNode = "node.v2021_1_3.SuperPredictionNode";

    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        // The migrator here is a SuperPredictionMigrator, whose check fails with
        // IllegalArgumentException unless the node content is a SuperPredictionNode.
        featureEntities.add(new NodeDocumentFeatureEntity(v2021_1_3SuperPredictionNode,
                FEATURE_GROUP,
                SuperPredictionNode.class,
                MaestroReleasedVersions.MAESTRO_2021_1_3,
                new SuperPredictionMigrator(),
                DocumentFeatureMessages.getBaseMessages(v2021_1_3SuperPredictionNode)));
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public SuperPredictionMigratorManager() {
        super();
    }

    public SuperPredictionMigratorManager(SuperPredictionMigratorManager other) {
        super(other);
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
