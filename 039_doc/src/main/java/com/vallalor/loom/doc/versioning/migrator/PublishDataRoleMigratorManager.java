/*
 * Registers the 2019.3.1 PublishDataRole node for migration. A static block builds a one-entry
 * read-only list that pairs the feature group with the class, its release version, a
 * PublishDataRoleV2019_3_1Migrator and base messages. The getters return the group and that list.
 * Both are static, so all instances, including copies made through the copy constructor, share
 * them, and the copy has no fields of its own to carry over.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_3_1.PublishDataRole;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishDataRoleMigratorManager extends NodeMigratorManager {

    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.PublishDataRole;

    public PublishDataRoleMigratorManager() {
        super();
    }

    public PublishDataRoleMigratorManager(PublishDataRoleMigratorManager other) {
        super(other);
    }

    @Override
    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return FEATURE_GROUP;
    }

    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        // This one id string is both the entity's id and the key for fetching its base messages,
        // so changing it here keeps the two in step.
        String futurePublishDataRoleId = "node.v2019_3_1.PublishDataRole";
        featureEntities.add(
                new NodeDocumentFeatureEntity(
                        futurePublishDataRoleId,
                        FEATURE_GROUP,
                        PublishDataRole.class,
                        MaestroReleasedVersions.MAESTRO_2019_3_1,
                        new PublishDataRoleV2019_3_1Migrator(),
                        DocumentFeatureMessages.getBaseMessages(futurePublishDataRoleId))
        );

        // The list is wrapped as unmodifiable before it is published. A caller that tries to add
        // or remove an entry gets UnsupportedOperationException instead of changing what every
        // instance returns.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    @Override
    public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
        return documentFeatureEntities;
    }
}
