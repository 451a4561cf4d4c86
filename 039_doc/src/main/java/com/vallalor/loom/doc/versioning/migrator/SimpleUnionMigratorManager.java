/*
 * Registers the one v1 SimpleUnion node format with the migration framework. A static initializer
 * runs once per class load and builds a single NodeDocumentFeatureEntity. That entity links the id
 * string, the SimpleUnion feature group, the SimpleUnion class, its released version, a
 * SimpleUnionV1Migrator and the base messages for the same id. Every instance then hands out that
 * one group and list through the two overrides.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.SimpleUnion;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleUnionMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.SimpleUnion;
    private static String v1SimpleUnionId = "node.v1.SimpleUnion";

    /**
     * Shared by all instances and assigned only once, at class initialization; nothing in this
     * class reassigns it afterwards.
     */
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        featureEntities.add(new NodeDocumentFeatureEntity(v1SimpleUnionId, FEATURE_GROUP,
                                                         SimpleUnion.class,
                                                         MaestroReleasedVersions.MAESTRO_2018_1_1,
                                                         new SimpleUnionV1Migrator(),
                                                         DocumentFeatureMessages.getBaseMessages(v1SimpleUnionId)));
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public SimpleUnionMigratorManager() {
        super();
    }

    public SimpleUnionMigratorManager(SimpleUnionMigratorManager other) {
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
