/*
 * Registers the ConditionalRemap node format, supported from the 2018.2.3 release, as the only
 * entry of its feature group. ConditionalRemapV2018_2_3Migrator only asserts the node's type, so
 * no conversion to another format is defined here.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_3.ConditionalRemap;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConditionalRemapMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.ConditionalRemap;
    /**
     * This is built once at class load, and every instance and copy returns this same read-only
     * list.
     */
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        // Unlike the v1 ids, this id names the 2018.2.3 format package, which matches the imported
        // ConditionalRemap class.
        String conditionalRemapId = "node.v2018_2_3.ConditionalRemap";
        featureEntities.add(new NodeDocumentFeatureEntity(conditionalRemapId, FEATURE_GROUP, ConditionalRemap.class,
                MaestroReleasedVersions.MAESTRO_2018_2_3,
                new ConditionalRemapV2018_2_3Migrator(),
                DocumentFeatureMessages.getBaseMessages(conditionalRemapId)));
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public ConditionalRemapMigratorManager() {
    }

    public ConditionalRemapMigratorManager(ConditionalRemapMigratorManager other) {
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
