/*
 * Registers the single known version of the NewRows node, 2021.3.1, with the node migration
 * machinery. A static block builds one entity that ties the feature id, group, NewRows class,
 * release and migrator together. It stores that entity in a read-only list, which every instance
 * returns to the base manager's init.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRows;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages migrations for {@link NewRows} class
 */
public class NewRowsMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.NewRows;

    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        // The same string serves as the feature id and as the key for the base messages.
        final String newRowsId = "node.v2021_3_1.NewRows";

        featureEntities.add(new NodeDocumentFeatureEntity(
            newRowsId,
            FEATURE_GROUP,
            NewRows.class,
            MaestroReleasedVersions.MAESTRO_2021_3_1,
            new NewRowsV2021_3_1Migrator(),
            DocumentFeatureMessages.getBaseMessages(newRowsId)));

        // Wrapping the list means callers of getDocumentFeatureEntities cannot add or remove
        // versions from the shared static list.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public NewRowsMigratorManager() {
        super();
    }

    public NewRowsMigratorManager(NewRowsMigratorManager other) {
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
