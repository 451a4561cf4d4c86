/*
 * Registers the v1 PublishExtract node for migration. A static block creates one entity that links
 * the feature group, the v1 class, the 2018.1.1 release and a PublishExtractV1Migrator, plus base
 * messages keyed by the id string. The block then publishes it in a read-only list. Both getters
 * return static values, so every instance sees the same group and the same list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.PublishExtract;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishExtractMigratorManager extends NodeMigratorManager {

    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.PublishExtract;

    public PublishExtractMigratorManager() {
        super();
    }

    public PublishExtractMigratorManager(PublishExtractMigratorManager other) {
        super(other);
    }

    @Override
    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return FEATURE_GROUP;
    }

    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        // The id's version segment is "v1", while the release attached to the entity is 2018.1.1,
        // so the id and the release name are not derived from each other.
        String v1PublishExtractId = "node.v1.PublishExtract";
        featureEntities.add(
                new NodeDocumentFeatureEntity(
                        v1PublishExtractId,
                        FEATURE_GROUP,
                        PublishExtract.class,
                        MaestroReleasedVersions.MAESTRO_2018_1_1,
                        new PublishExtractV1Migrator(),
                        DocumentFeatureMessages.getBaseMessages(v1PublishExtractId))
        );

        // This is the only assignment. After class initialisation the list cannot be changed
        // through this reference, and adding to it throws UnsupportedOperationException.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    @Override
    public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
        return documentFeatureEntities;
    }
}
