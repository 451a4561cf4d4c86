/*
 * Registers a single placeholder node feature, FutureDummyNode, assigned to the MAESTRO_FUTURE
 * release and handled by FutureDummyNodeMigrator. The entity list is built once at class load and
 * shared by all instances.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.future.FutureDummyNode;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DummyMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.Dummy;
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

        final String vFutureDummy = "node.future.Dummy";
        // The base messages are given inline rather than through
        // DocumentFeatureMessages.getBaseMessages, so no bundle lookup happens for them and base
        // messages exist for en_US only.
        featureEntities.add(new NodeDocumentFeatureEntity(vFutureDummy,
                FEATURE_GROUP,
                FutureDummyNode.class,
                MaestroReleasedVersions.MAESTRO_FUTURE,
                new FutureDummyNodeMigrator(),
                ImmutableMap.of("en_US", "Dummy")));

        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public DummyMigratorManager() {
        super();
    }

    public DummyMigratorManager(DummyMigratorManager other) {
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
