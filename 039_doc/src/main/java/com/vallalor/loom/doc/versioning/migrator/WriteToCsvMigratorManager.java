/*
 * Registers the one v1 form of the WriteToCsv node: a static block pairs its feature id, group,
 * content class and earliest release constant with a WriteToCsvV1Migrator. The frozen list and the
 * group constant are static, so every instance, including copies, returns the same values.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.WriteToCsv;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Document and node migrations for WriteToCsvV1 nodes
 */
public class WriteToCsvMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.WriteToCsv;
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        // A single entry means no upgrade path is registered for this node group.
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

        String v1WriteToCsvId = "node.v1.WriteToCsv";
        featureEntities.add(new NodeDocumentFeatureEntity(
            v1WriteToCsvId,
            FEATURE_GROUP,
            WriteToCsv.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new WriteToCsvV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1WriteToCsvId)));

        // Made read-only before publication because getDocumentFeatureEntities hands out this
        // exact list rather than a copy.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public WriteToCsvMigratorManager() {
    }

    /**
     * Copying delegates to NodeMigratorManager, as this class adds no instance state.
     */
    public WriteToCsvMigratorManager(WriteToCsvMigratorManager other) {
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
