/*
 * Registers the v1 SortOperation node with the migrator framework as a one-entry feature list. The
 * list is built in a static block, so it exists before any instance does. The same id string is
 * passed both as the entity id and as the key for DocumentFeatureMessages.getBaseMessages, so the
 * two stay in step.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.SortOperation;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortOperationMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.SortOperation;
    private static String v1SortOperationId = "node.v1.SortOperation";

    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        // The list is typed to the node entity subtype and then wrapped as an unmodifiable
        // List<DocumentFeatureEntity>. That wrap is a read-only view, and add or remove on it
        // throws UnsupportedOperationException.
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        featureEntities.add(new NodeDocumentFeatureEntity(v1SortOperationId, FEATURE_GROUP,
                                                         SortOperation.class,
                                                         MaestroReleasedVersions.MAESTRO_2018_1_1,
                                                         new SortOperationV1Migrator(),
                                                         DocumentFeatureMessages.getBaseMessages(v1SortOperationId)));
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public SortOperationMigratorManager() {
        super();
    }

    public SortOperationMigratorManager(SortOperationMigratorManager other) {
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
