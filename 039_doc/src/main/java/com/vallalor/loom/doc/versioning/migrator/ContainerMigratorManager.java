/*
 * Registers the single Container node format, supported from the 2018.1.1 release, with
 * ContainerV1Migrator, which only asserts the node type. The list is created once when the class
 * loads, and every instance, including copies, returns it unchanged.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.Container;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContainerMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.Container;
    /**
     * This is a read-only view over a list that no other code holds, so its entries are fixed once
     * the class is initialised.
     */
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        String v1ContainerId = "node.v1.Container";
        // now we only have 1 doc version
        featureEntities.add(new NodeDocumentFeatureEntity(v1ContainerId, FEATURE_GROUP, Container.class,
                MaestroReleasedVersions.MAESTRO_2018_1_1,
                new ContainerV1Migrator(),
                DocumentFeatureMessages.getBaseMessages(v1ContainerId)));
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public ContainerMigratorManager() {
    }

    /**
     * Copies only the parent's state; the group and the entries are static.
     */
    public ContainerMigratorManager(ContainerMigratorManager other) {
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
