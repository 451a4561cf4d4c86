/*
 * Registers the 2018_2_3 SuperAggregate node under the SuperAggregate feature group, with
 * MAESTRO_2018_2_3 as its released version. It extends SuperNodeMigratorManager, so queries for
 * the lowest downgrade version pass through that class's override. The single entity lives in a
 * static, unmodifiable list that all instances share.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperAggregate;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuperAggregateMigratorManager extends SuperNodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.SuperAggregate;
    private static String v2018_2_3SuperAggregateId = "node.v2018_2_3.SuperAggregate";

    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        // One entity only, built once. Its migrator merely asserts that node content is a
        // SuperAggregate, and that assert takes effect only when assertions are enabled.
        featureEntities.add(new NodeDocumentFeatureEntity(v2018_2_3SuperAggregateId, FEATURE_GROUP,
                SuperAggregate.class,
                MaestroReleasedVersions.MAESTRO_2018_2_3,
                new SuperAggregateV2018_2_3Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2018_2_3SuperAggregateId)));
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public SuperAggregateMigratorManager() {
        super();
    }

    public SuperAggregateMigratorManager(SuperAggregateMigratorManager other) {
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
