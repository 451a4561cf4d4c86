/*
 * Registers the duplicate column node as one feature released in MAESTRO_2019_2_3, tying the
 * DuplicateColumn node class to its migrator. The entity list is built at class load and shared by
 * every instance.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_2_3.DuplicateColumn;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DuplicateColumnMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.DuplicateColumn;
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

        final String duplicateColumId = "node.v2019_2_3.DuplicateColumn";
        // The id has no ".v1." segment, so building this entity reads sixteen localized base
        // messages from the resource bundle during class initialization. If a lookup throws, class
        // initialization fails with ExceptionInInitializerError.
        featureEntities.add(new NodeDocumentFeatureEntity(duplicateColumId,
                FEATURE_GROUP,
                DuplicateColumn.class,
                MaestroReleasedVersions.MAESTRO_2019_2_3,
                new DuplicateColumnV2019_2_3Migrator(),
                DocumentFeatureMessages.getBaseMessages(duplicateColumId)));

        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public DuplicateColumnMigratorManager() {
        super();
    }

    public DuplicateColumnMigratorManager(DuplicateColumnMigratorManager other) {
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
