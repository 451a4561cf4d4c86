/*
 * Registers the one v1 form of the WriteToJson node. The static block pairs its feature id, group,
 * content class and earliest release constant with a WriteToJsonV1Migrator. It then freezes the
 * list, which every instance returns unchanged alongside the shared group constant.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.WriteToJson;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Document and node migrations for WriteToJsonV1 nodes
 */
public class WriteToJsonMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.WriteToJson;
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        // Holding just one entry, the manager exposes no path to any other WriteToJson schema.
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

        String v1WriteToJsonId = "node.v1.WriteToJson";
        featureEntities.add(new NodeDocumentFeatureEntity(
            v1WriteToJsonId,
            FEATURE_GROUP,
            WriteToJson.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new WriteToJsonV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1WriteToJsonId)));

        // Read-only, since the same list object is handed out on every call.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public WriteToJsonMigratorManager() {
    }

    public WriteToJsonMigratorManager(WriteToJsonMigratorManager other) {
        // This class adds nothing to copy, so the superclass constructor handles it.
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
