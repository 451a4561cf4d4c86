/*
 * Registers the one known form of the LoadSqlInputUnion node, v2018_3_1, brought in with
 * MAESTRO_2018_3_1, together with its migrator and base messages. The static block builds the list
 * once and freezes it, and every instance returns that same list and feature group. With a single
 * entry, this group has no second form to upgrade or downgrade between.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_3_1.LoadSqlInputUnion;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadSqlInputUnionMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.LoadSqlInputUnion;
    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        List<NodeDocumentFeatureEntity> entities = new ArrayList<>();
        final String v2018_3_1LoadSqlInputUnionId = "node.v2018_3_1.LoadSqlInputUnion";
        entities.add(new NodeDocumentFeatureEntity(v2018_3_1LoadSqlInputUnionId,
                                                 FEATURE_GROUP,
                                                 LoadSqlInputUnion.class,
                                                 MaestroReleasedVersions.MAESTRO_2018_3_1,
                                                 new LoadSqlInputUnionV2018_3_1Migrator(),
                                                 DocumentFeatureMessages.getBaseMessages(v2018_3_1LoadSqlInputUnionId)));
        // The list is shared by all instances, so it is exposed only as an unmodifiable view;
        // changing it throws UnsupportedOperationException.
        documentFeatureEntities = Collections.unmodifiableList(entities);
    }

    public LoadSqlInputUnionMigratorManager() {
    }

    // copy constructor
    public LoadSqlInputUnionMigratorManager(final LoadSqlInputUnionMigratorManager other) {
        // All data this class returns is static, so copying adds nothing beyond what the base
        // class copies.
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
