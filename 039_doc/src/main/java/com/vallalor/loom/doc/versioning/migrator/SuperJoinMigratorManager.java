/*
 * Registers the 2018_2_3 SuperJoin node, with MAESTRO_2018_2_3 as its released version. It extends
 * SuperNodeMigratorManager, so downgrade version queries pass through that class. A static
 * initializer creates the one entity and stores it in an unmodifiable list that all instances
 * share.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperJoin;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuperJoinMigratorManager extends SuperNodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.SuperJoin;
    private static String v2018_2_3SuperJoinId = "node.v2018_2_3.SuperJoin";

    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        // The registered migrator asserts that the content is a SuperJoin, and that assert is
        // enforced only when assertions are enabled.
        featureEntities.add(new NodeDocumentFeatureEntity(v2018_2_3SuperJoinId, FEATURE_GROUP,
                SuperJoin.class,
                MaestroReleasedVersions.MAESTRO_2018_2_3,
                new SuperJoinV2018_2_3Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2018_2_3SuperJoinId)));
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public SuperJoinMigratorManager() {
        super();
    }

    public SuperJoinMigratorManager(SuperJoinMigratorManager other) {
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
