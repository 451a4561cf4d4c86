/*
 * Registers the 2021_3_1 SuperNewRows node, with MAESTRO_2021_3_1 as its released version. It
 * extends NodeMigratorManager directly rather than SuperNodeMigratorManager. A static block builds
 * the single feature entity once, and both overrides return shared static values.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2021_3_1.SuperNewRows;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuperNewRowsMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.SuperNewRows;
    /**
     * Used unchanged as the entity id and as the base message key, so the messages resolve under
     * the same id the entity is registered with.
     */
    private static final String newRowsId = "node.v2021_3_1.SuperNewRows";

    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        featureEntities.add(new NodeDocumentFeatureEntity(newRowsId, 
                                                         FEATURE_GROUP,
                                                         SuperNewRows.class,
                                                         MaestroReleasedVersions.MAESTRO_2021_3_1,
                                                         new SuperNewRowsV2021_3_1Migrator(),
                                                         DocumentFeatureMessages.getBaseMessages(newRowsId)));
        // Read-only view over the one-element list. Callers that try to add or remove entries get
        // UnsupportedOperationException.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public SuperNewRowsMigratorManager() {
        super();
    }

    public SuperNewRowsMigratorManager(SuperNewRowsMigratorManager other) {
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
