/*
 * Registers the two on-disk forms of the LoadExcel node, v1 and v2022_4_1. Each form is paired
 * with its content class, the release that brought it in, its migrator and its base messages. A
 * static block builds one NodeDocumentFeatureEntity per form, oldest first, and freezes the list
 * once at class load. Every instance then hands out that same shared list and feature group, so
 * instances carry no per-object state of their own.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.LoadExcel;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadExcelMigratorManager extends NodeMigratorManager {
    private static final DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.LoadExcel;
    private static final List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        final String v1LoadExcelId = "node.v1.LoadExcel";
        // The v1 form is migrated by LoadExcelV1Migrator, whose upgrade builds the v2022_4_1 class
        // registered next.
        featureEntities.add(new NodeDocumentFeatureEntity(v1LoadExcelId,
                                                       FEATURE_GROUP,
                                                       LoadExcel.class,
                                                       MaestroReleasedVersions.MAESTRO_2018_1_1,
                                                       new LoadExcelV1Migrator(),
                                                       DocumentFeatureMessages.getBaseMessages(v1LoadExcelId)));

        final String v2022_4_1LoadExcel = "node.v2022_4_1.LoadExcel";
        featureEntities.add(new NodeDocumentFeatureEntity(v2022_4_1LoadExcel,
                                                       FEATURE_GROUP,
                                                       com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel.class,
                                                       MaestroReleasedVersions.MAESTRO_2023_1_1,
                                                       new LoadExcelV2022_4_1Migrator(),
                                                       DocumentFeatureMessages.getBaseMessages(v2022_4_1LoadExcel)));
        // Every instance returns this one list, so it is wrapped unmodifiable; add or remove calls
        // on it throw UnsupportedOperationException.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public LoadExcelMigratorManager() {
    }

    // copy constructor
    public LoadExcelMigratorManager(final LoadExcelMigratorManager other) {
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
