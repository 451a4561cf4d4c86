/*
 * Registers the 2018_3_3 SuperPivot node, with MAESTRO_2018_3_3 as its released version. Its
 * migrator rejects other content types through Guava Preconditions. It extends NodeMigratorManager
 * directly, and the one entity sits in a static, read-only list shared by all instances.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_3_3.SuperPivot;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuperPivotMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.SuperPivot;
    /**
     * The id is passed to both the entity and getBaseMessages, so the two must match.
     */
    private static final String pivotId = "node.v2018_3_3.SuperPivot";

    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        featureEntities.add(new NodeDocumentFeatureEntity(pivotId, 
                                                         FEATURE_GROUP,
                                                         SuperPivot.class,
                                                         MaestroReleasedVersions.MAESTRO_2018_3_3,
                                                         new SuperPivot2018_3_3Migrator(),
                                                         DocumentFeatureMessages.getBaseMessages(pivotId)));
        // The block runs once at class initialization, after FEATURE_GROUP and pivotId have been
        // assigned above. Wrong content later fails with IllegalArgumentException whether or not
        // assertions are enabled.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public SuperPivotMigratorManager() {
        super();
    }

    public SuperPivotMigratorManager(SuperPivotMigratorManager other) {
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
