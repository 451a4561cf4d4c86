/*
 * Registers one ChangeColumnType node format for the ChangeColumnType feature group, supported
 * from the 2018.1.1 release. It is paired with ChangeColumnTypeV1Migrator, which only asserts the
 * node type. The entry list is built once at class load and shared read-only by all instances.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.ChangeColumnType;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeColumnTypeMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.ChangeColumnType;
    /**
     * This is static and shared, so copies made with the copy constructor return this same list.
     */
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        String v1ChangeColumnTypeId = "node.v1.ChangeColumnType";
        // now we only have 1 doc version
        featureEntities.add(new NodeDocumentFeatureEntity(v1ChangeColumnTypeId, FEATURE_GROUP, ChangeColumnType.class,
                MaestroReleasedVersions.MAESTRO_2018_1_1,
                new ChangeColumnTypeV1Migrator(),
                DocumentFeatureMessages.getBaseMessages(v1ChangeColumnTypeId)));
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public ChangeColumnTypeMigratorManager() {
    }

    /**
     * Only the parent's state is copied; the feature group and the entries come from static
     * fields.
     */
    public ChangeColumnTypeMigratorManager(ChangeColumnTypeMigratorManager other) {
        super(other);
    }

    @Override
    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return FEATURE_GROUP;
    }

    @Override
    public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
        // return the immutable list containing the features
        return documentFeatureEntities;
    }
}
