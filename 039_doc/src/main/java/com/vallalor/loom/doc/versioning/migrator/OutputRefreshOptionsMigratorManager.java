/*
 * Registers the single version of OutputRefreshOptions, 2020.2.1, for node property migration. A
 * static block builds one NodePropertyDocumentFeatureEntity holding an
 * OutputRefreshOptionsV2020_2_1Migrator. It keeps that entity in an unmodifiable list shared by
 * all instances, which the base manager's init reads through getDocumentFeatureEntities.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputRefreshOptions;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages migrations for {@link OutputRefreshOptions} class
 */
public class OutputRefreshOptionsMigratorManager extends NodePropertyMigratorManager {

    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.OutputRefreshOptions;
    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        final List<NodePropertyDocumentFeatureEntity> featureEntities = new ArrayList<>();
        // One string is used both as the feature id and as the key for the base messages.
        final String v2020_2_1OutputRefreshOptions = "nodeProperty.v2020_2_1.OutputRefreshOptions";

        featureEntities.add(new NodePropertyDocumentFeatureEntity(
            v2020_2_1OutputRefreshOptions,
            FEATURE_GROUP,
            OutputRefreshOptions.class,
            MaestroReleasedVersions.MAESTRO_2020_2_1,
            new OutputRefreshOptionsV2020_2_1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v2020_2_1OutputRefreshOptions)));

        // Made read-only so that callers cannot change the shared version list.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public OutputRefreshOptionsMigratorManager() {
        super();
    }

    public OutputRefreshOptionsMigratorManager(OutputRefreshOptionsMigratorManager manager) {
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
