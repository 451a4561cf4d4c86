/*
 * Registers the one versioned form of the ValueFilter node with the migration framework. A static
 * block builds a single NodeDocumentFeatureEntity that ties the feature id to the ValueFilter
 * group, the v1 content class, the earliest release constant and a ValueFilterV1Migrator, then
 * freezes the list. Both getters return static values, so every instance reports the same group
 * and entries.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.ValueFilter;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Document and node migrations for ValueFilterV1 nodes
 */
public class ValueFilterMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.ValueFilter;
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        // Entries are collected as the subclass type and then exposed as
        // List<DocumentFeatureEntity>; Collections.unmodifiableList accepts a List<? extends T>,
        // which allows this widening without a copy.
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

        String v1ValueFilterId = "node.v1.ValueFilter";
        featureEntities.add(new NodeDocumentFeatureEntity(
            v1ValueFilterId,
            FEATURE_GROUP,
            ValueFilter.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new ValueFilterV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1ValueFilterId)));

        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public ValueFilterMigratorManager() {
    }

    /**
     * This class holds only static state, so copying is left entirely to the NodeMigratorManager
     * copy constructor.
     */
    public ValueFilterMigratorManager(ValueFilterMigratorManager other) {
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
