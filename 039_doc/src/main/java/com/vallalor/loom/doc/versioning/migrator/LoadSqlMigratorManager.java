/*
 * Registers the single v1 form of the LoadSql node, brought in with MAESTRO_2018_1_1, with
 * LoadSqlV1Migrator and its base messages. The list is built once in the static block, frozen, and
 * returned unchanged by every instance along with the LoadSql feature group.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.LoadSql;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadSqlMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.LoadSql;
    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        List<NodeDocumentFeatureEntity> entities = new ArrayList<>();
        final String v1LoadSqlId = "node.v1.LoadSql";
        entities.add(new NodeDocumentFeatureEntity(v1LoadSqlId,
                                                FEATURE_GROUP,
                                                LoadSql.class,
                                                MaestroReleasedVersions.MAESTRO_2018_1_1,
                                                new LoadSqlV1Migrator(),
                                                DocumentFeatureMessages.getBaseMessages(v1LoadSqlId)));
        // The list is unmodifiable because this one list is shared by every instance.
        documentFeatureEntities = Collections.unmodifiableList(entities);
    }

    public LoadSqlMigratorManager() {
    }

    // copy constructor
    public LoadSqlMigratorManager(final LoadSqlMigratorManager other) {
        // There is nothing to copy here beyond the base class, since this class keeps only static
        // data.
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
