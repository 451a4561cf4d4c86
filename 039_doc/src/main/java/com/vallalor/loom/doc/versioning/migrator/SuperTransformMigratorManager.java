/*
 * Registers the 2018_2_3 SuperTransform node format with the migrator framework, as a one-entry
 * feature list. It extends NodeMigratorManager directly. A static initializer builds the entity
 * once, and every instance returns the same feature group and the same unmodifiable list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperTransform;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Migrator manager class for {@link SuperTransform}.
 * <p>
 * Registers the 2018.2.3 super transform with 2018.1.1 as its released version.
 * </p>
 */
public class SuperTransformMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.SuperTransform;
    /**
     * The final id is passed both to the entity and to getBaseMessages, so its messages resolve
     * under the registered id.
     */
    private static final String superTransformId = "node.v2018_2_3.SuperTransform";

    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        // The released version passed here is MAESTRO_2018_1_1. The migrator is a
        // SuperTransformV2018_2_3Migrator, whose Preconditions check throws
        // IllegalArgumentException for any content that is not a SuperTransform, whether or not
        // assertions are enabled. The list is wrapped as read-only right after this call.
        featureEntities.add(new NodeDocumentFeatureEntity(superTransformId,
                                                         FEATURE_GROUP,
                                                         SuperTransform.class,
                                                         MaestroReleasedVersions.MAESTRO_2018_1_1,
                                                         new SuperTransformV2018_2_3Migrator(),
                                                         DocumentFeatureMessages
                                                            .getBaseMessages(superTransformId))
        );
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public SuperTransformMigratorManager() {
        super();
    }

    public SuperTransformMigratorManager(SuperTransformMigratorManager other) {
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
