/*
 * Registers the single WriteToExcel form from the v2021_1_1 file-format package. The static block
 * pairs its feature id, group and content class with the MAESTRO_2021_1_2 release constant and a
 * WriteToExcelV2020_1_1Migrator. It then freezes the list, which both getters share across all
 * instances.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2021_1_1.WriteToExcel;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Document and node migrations for WriteToExcel 2021.1 nodes.
 */
public class WriteToExcelMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.WriteToExcel;
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

        // The id string is the one place that links the entity to its base messages.
        String writeToExcelId = "node.v2021_1_1.WriteToExcel";
        featureEntities.add(new NodeDocumentFeatureEntity(
            writeToExcelId,
            FEATURE_GROUP,
            WriteToExcel.class,
            MaestroReleasedVersions.MAESTRO_2021_1_2,
            new WriteToExcelV2020_1_1Migrator(),
            DocumentFeatureMessages.getBaseMessages(writeToExcelId)));

        // Read-only, because getDocumentFeatureEntities returns this list itself rather than a
        // copy.
        documentFeatureEntities = Collections.unmodifiableList( featureEntities );
    }

    public WriteToExcelMigratorManager() {
    }

    /**
     * There is no instance state here, so the copy is made by the superclass constructor.
     */
    public WriteToExcelMigratorManager(WriteToExcelMigratorManager other) {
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
