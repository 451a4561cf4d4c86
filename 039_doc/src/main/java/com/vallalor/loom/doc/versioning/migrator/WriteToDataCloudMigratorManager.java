/*
 * Registers the single 2023.3 form of the WriteToDataCloud node. The static block pairs the
 * feature id, group and content class with the MAESTRO_2023_3_1 release and a
 * WriteToDataCloudV2023_3_1Migrator. It then freezes the one-element list that both getters expose
 * to all instances.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2023_3_1.WriteToDataCloud;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Document and node migrations for WriteToDataCloud 2023.3 nodes.
 */
public class WriteToDataCloudMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.WriteToDataCloud;
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

        // The id reuses the package segment of the content class, v2023_3_1, and also keys the
        // base messages.
        String v2023_3_1WriteToDataCloudId = "node.v2023_3_1.WriteToDataCloud";
        featureEntities.add(new NodeDocumentFeatureEntity(
            v2023_3_1WriteToDataCloudId,
            FEATURE_GROUP,
            WriteToDataCloud.class,
            MaestroReleasedVersions.MAESTRO_2023_3_1,
            new WriteToDataCloudV2023_3_1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2023_3_1WriteToDataCloudId)));

        // The list is built once during class initialisation and never changes afterwards.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public WriteToDataCloudMigratorManager() {
    }

    /**
     * Only static state lives in this class, so the superclass copy constructor does all the
     * copying.
     */
    public WriteToDataCloudMigratorManager(WriteToDataCloudMigratorManager other) {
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
