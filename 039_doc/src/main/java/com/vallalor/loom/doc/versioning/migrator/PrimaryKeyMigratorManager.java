/*
 * Registers the 2019.1.3 primary-key node property for migration. A static block builds one
 * read-only list holding a single entity. That entity ties an id string to the feature group, the
 * PrimaryKey class, its release version, its migrator and the base messages for that id. The two
 * overridden getters return the group and that list. All of this state is static, so every
 * instance, including copies, reports the same group and the same list object.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_1_3.PrimaryKey;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrimaryKeyMigratorManager extends NodePropertyMigratorManager {

    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.PrimaryKey;

    public PrimaryKeyMigratorManager() {
        super();
    }

    /**
     * A copy needs nothing of its own: the group and the entity list are static, so only the base
     * constructor sees other.
     */
    public PrimaryKeyMigratorManager(PrimaryKeyMigratorManager other) {
        super(other);
    }

    @Override
    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return FEATURE_GROUP;
    }

    /**
     * Set once by the static block below and then only read, so every caller shares this one list.
     */
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        // The list is built with the subtype and exposed as List<DocumentFeatureEntity>.
        // unmodifiableList accepts a list of any subtype of its element type, so no cast is
        // needed.
        List<NodePropertyDocumentFeatureEntity> featureEntities = new ArrayList<>();
        String v2019_1_3PrimaryKeyId = "nodeProperty.v2019_1_3.PrimaryKey";
        featureEntities.add(
                new NodePropertyDocumentFeatureEntity(
                        v2019_1_3PrimaryKeyId,
                        FEATURE_GROUP,
                        PrimaryKey.class,
                        MaestroReleasedVersions.MAESTRO_2019_1_3,
                        new PrimaryKeyV2019_1_3Migrator(),
                        DocumentFeatureMessages.getBaseMessages(v2019_1_3PrimaryKeyId))
        );

        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    @Override
    public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
        return documentFeatureEntities;
    }
}
