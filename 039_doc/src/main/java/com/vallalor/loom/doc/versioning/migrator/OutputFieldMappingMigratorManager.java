/*
 * Registers the single version of OutputFieldMapping, 2020.2.1, for node property migration. The
 * static block builds one NodePropertyDocumentFeatureEntity holding an
 * OutputFieldMappingV2020_2_1Migrator. It stores that entity in an unmodifiable static list, which
 * getDocumentFeatureEntities hands to the base manager's init.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputFieldMapping;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages migrations for {@link OutputFieldMapping} class
 */
public class OutputFieldMappingMigratorManager extends NodePropertyMigratorManager {

    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.OutputFieldMapping;
    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        final List<NodePropertyDocumentFeatureEntity> featureEntities = new ArrayList<>();

        // The messages key passed below is the id without its version segment, so it differs from
        // the feature id given here.
        featureEntities.add(new NodePropertyDocumentFeatureEntity(
            "nodeProperty.v2020_2_1.OutputFieldMapping",
            FEATURE_GROUP,
            OutputFieldMapping.class,
            MaestroReleasedVersions.MAESTRO_2020_2_1,
            new OutputFieldMappingV2020_2_1Migrator(),
            DocumentFeatureMessages.getBaseMessages("nodeProperty.OutputFieldMapping")));

        // Made read-only so that no caller can change the shared version list.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public OutputFieldMappingMigratorManager() {
        super();
    }

    public OutputFieldMappingMigratorManager(OutputFieldMappingMigratorManager manager) {
        super(manager);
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
