/*
 * Registers two WriteToDatabase schemas in release order: the 2020.2 class with a migrator that
 * can upgrade it to the 2020.3 class, and the 2020.3 class with a migrator that performs no
 * migration. Both entries share one feature group and are frozen in a static list returned to
 * every instance. A new schema would be appended after the 2020.3 entry.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2020_2_1.WriteToDatabase;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Document and node migrations for WriteToDatabase 2020.3 and 2020.2 nodes.
 */
public class WriteToDatabaseMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.WriteToDatabase;
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

        // The 2020.2 entry uses the imported WriteToDatabase class and the MAESTRO_2020_2_1
        // release.
        String writeToDatabase2020_2_1Id = "node.v2020_2_1.WriteToDatabase";
        featureEntities.add(new NodeDocumentFeatureEntity(
            writeToDatabase2020_2_1Id,
            FEATURE_GROUP,
            WriteToDatabase.class,
            MaestroReleasedVersions.MAESTRO_2020_2_1,
            new WriteToDatabaseV2020_2_1Migrator(),
            DocumentFeatureMessages.getBaseMessages(writeToDatabase2020_2_1Id)));

        // The newer class must be fully qualified because the simple name WriteToDatabase already
        // refers to the imported 2020.2 class.
        String writeToDatabase2020_3_1Id = "node.v2020_3_1.WriteToDatabase";
        featureEntities.add(new NodeDocumentFeatureEntity(
            writeToDatabase2020_3_1Id,
            FEATURE_GROUP,
            com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase.class,
            MaestroReleasedVersions.MAESTRO_2020_3_1,
            new WriteToDatabaseV2020_3_1Migrator(),
            DocumentFeatureMessages.getBaseMessages(writeToDatabase2020_3_1Id)));

        // Both entries are frozen together, so their order in the returned list stays as added
        // here.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public WriteToDatabaseMigratorManager() {
    }

    /**
     * Copying is left to the NodeMigratorManager constructor, since only static fields are
     * declared here.
     */
    public WriteToDatabaseMigratorManager(WriteToDatabaseMigratorManager other) {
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
