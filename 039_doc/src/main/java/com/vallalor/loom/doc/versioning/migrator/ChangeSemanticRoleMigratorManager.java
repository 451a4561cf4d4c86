/*
 * Lists two formats of the ChangeSemanticRole node, oldest first: the 2018.2.3 version and the
 * 2019.3.1 version, each with its own migrator. The 2018.2.3 migrator upgrades a node to the
 * 2019.3.1 class. The 2019.3.1 migrator downgrades it back, unless the role carries a server URL.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_3.ChangeSemanticRole;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeSemanticRoleMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.ChangeSemanticRole;
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        String v2018_2_3ChangeSemanticRole = "node.v2018_2_3.ChangeSemanticRole";
        // This entry's migrator builds a 2019.3.1 node and copies the role's id and name into it,
        // using "none" for both when the role is absent. It also copies the next nodes, name,
        // description, id and serialize flag.
        featureEntities.add(new NodeDocumentFeatureEntity(v2018_2_3ChangeSemanticRole, FEATURE_GROUP, ChangeSemanticRole.class,
                MaestroReleasedVersions.MAESTRO_2018_2_3,
                new ChangeSemanticRoleV2018_2_3Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2018_2_3ChangeSemanticRole)));
        // This entry can go back to 2018.2.3 only when the role is null or has no server URL; in
        // that case its canDowngrade returns false.
        String futureChangeSemanticRole = "node.v2019_3_1.ChangeSemanticRole";
        featureEntities.add(new NodeDocumentFeatureEntity(futureChangeSemanticRole, FEATURE_GROUP,
                        com.vallalor.loom.doc.fileformat.v2019_3_1.ChangeSemanticRole.class,
                        MaestroReleasedVersions.MAESTRO_2019_3_1,
                        new ChangeSemanticRolev2019_3_1Migrator(),
                        DocumentFeatureMessages.getBaseMessages(futureChangeSemanticRole)));
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public ChangeSemanticRoleMigratorManager() {
    }

    public ChangeSemanticRoleMigratorManager(ChangeSemanticRoleMigratorManager other) {
        super(other);
    }

    @Override
    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return FEATURE_GROUP;
    }

    @Override
    public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
        // return the immutable list containing the features
        return documentFeatureEntities;
    }
}
