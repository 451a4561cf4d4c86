/*
 * Registers the migration entries for the filter operation node feature group, and the inherited
 * manager logic reads them through the two overridden getters. The static block builds the entry
 * list once per class load. All instances, copies included, share that one list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.FilterOperation;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterOperationMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.FilterOperation;

    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

        String v1FilterOperationId = "node.v1.FilterOperation";
        // Sole entry: the v1 filter node, tied to release constant MAESTRO_2018_1_1 and
        // FilterOperationV1Migrator, with its base messages keyed by the same id.
        featureEntities.add(new NodeDocumentFeatureEntity(v1FilterOperationId, FEATURE_GROUP, FilterOperation.class,
                MaestroReleasedVersions.MAESTRO_2018_1_1,
                new FilterOperationV1Migrator(), DocumentFeatureMessages.getBaseMessages(v1FilterOperationId)));

        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }


    public FilterOperationMigratorManager(){
        super();
    }

    public FilterOperationMigratorManager(FilterOperationMigratorManager copy) {
        super(copy);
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
