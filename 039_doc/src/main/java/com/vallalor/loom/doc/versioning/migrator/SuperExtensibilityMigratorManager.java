/*
 * Registers the SuperExtensibilityNode format as a super-node feature, with MAESTRO_2019_3_1 as
 * its released version. It extends SuperNodeMigratorManager, so downgrade version queries go
 * through that override. A static block builds one entity, and every instance returns the same
 * read-only list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_2_2.SuperExtensibilityNode;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuperExtensibilityMigratorManager extends SuperNodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.SuperExtensibility;
    /**
     * The final id is used both as the entity id and as the message key below.
     */
    private static final String v2019_3_1SuperExtensibilityNode = "node.v2019_3_1.SuperExtensibilityNode";

    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        featureEntities.add(new NodeDocumentFeatureEntity(v2019_3_1SuperExtensibilityNode,
                FEATURE_GROUP,
                SuperExtensibilityNode.class,
                MaestroReleasedVersions.MAESTRO_2019_3_1,
                new SuperExtensibilityMigrator(),
                DocumentFeatureMessages.getBaseMessages(v2019_3_1SuperExtensibilityNode)));
        // The wrap makes the shared list read-only, so no instance can change the registration for
        // the others.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public SuperExtensibilityMigratorManager() {
        super();
    }

    public SuperExtensibilityMigratorManager(SuperExtensibilityMigratorManager other) {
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
