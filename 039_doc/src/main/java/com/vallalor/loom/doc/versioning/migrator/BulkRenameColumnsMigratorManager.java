/*
 * Registers the BulkRenameColumns node format, supported from the 2021.2.1 release, as the only
 * entry of its feature group. Every instance is given that same list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2021_2_1.BulkRenameColumns;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BulkRenameColumnsMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.BulkRenameColumns;
    /**
     * This is set once in the static block and wrapped unmodifiable, so callers cannot add or
     * remove registered versions.
     */
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        final String v2021_2_1BulkRenameColumns = "node.v2021_2_1.BulkRenameColumns";
        // The paired migrator validates only the node type and throws IllegalArgumentException for
        // any other content.
        featureEntities.add(new NodeDocumentFeatureEntity(v2021_2_1BulkRenameColumns, FEATURE_GROUP, BulkRenameColumns.class,
            MaestroReleasedVersions.MAESTRO_2021_2_1,
            new BulkRenameColumnsMigrator(),
            DocumentFeatureMessages.getBaseMessages(v2021_2_1BulkRenameColumns)));
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public BulkRenameColumnsMigratorManager() {
    }

    /**
     * Takes a DummyMigratorManager rather than this class and passes it straight to the parent
     * copy constructor.
     */
    public BulkRenameColumnsMigratorManager(final DummyMigratorManager other) {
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
