/*
 * Registers the single 2022.3 form of the WriteToCrmAnalytics node, pairing its feature id, group,
 * content class and MAESTRO_2022_3_1 release with a WriteToCrmAnalyticsFutureMigrator. The list is
 * built once when the class initialises and is then shared read-only by every instance, so adding
 * a later schema means appending another entity in this static block.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2022_3_1.WriteToCrmAnalytics;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Document and node migrations for WriteToCrmAnalytics 2022.3 nodes.
 */
public class WriteToCrmAnalyticsMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.WriteToCrmAnalytics;
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

        // The same string serves as the entity id and as the key for its base messages, so the two
        // stay paired.
        String v2022_3_1WriteToCrmAnalyticsId = "node.v2022_3_1.WriteToCrmAnalytics";
        featureEntities.add(new NodeDocumentFeatureEntity(
            v2022_3_1WriteToCrmAnalyticsId,
            FEATURE_GROUP,
            WriteToCrmAnalytics.class,
            MaestroReleasedVersions.MAESTRO_2022_3_1,
            new WriteToCrmAnalyticsFutureMigrator(),
            DocumentFeatureMessages.getBaseMessages(v2022_3_1WriteToCrmAnalyticsId)));

        // Wrapped read-only so callers of getDocumentFeatureEntities cannot add or remove entries
        // in the list that all instances share.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public WriteToCrmAnalyticsMigratorManager() {
    }

    /**
     * No instance fields exist here; copying depends only on the superclass constructor.
     */
    public WriteToCrmAnalyticsMigratorManager(WriteToCrmAnalyticsMigratorManager other) {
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
