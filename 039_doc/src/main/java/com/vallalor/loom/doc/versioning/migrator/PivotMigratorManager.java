/*
 * Registers the single Pivot node version, 2018.3.3, for node migration. The static block builds
 * one NodeDocumentFeatureEntity holding a PivotV2018_3_3Migrator. It stores that entity in an
 * unmodifiable static list, which getDocumentFeatureEntities returns to the base manager.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2018_3_3.Pivot;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
* Manages migrations for {@link Pivot} class
*/
public class PivotMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.Pivot;

    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        final List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        // This string is both the feature id and the key for the base messages.
        final String pivotId = "node.v2018_3_3.Pivot";

        featureEntities.add(new NodeDocumentFeatureEntity(
                pivotId,
                FEATURE_GROUP,
                Pivot.class,
                MaestroReleasedVersions.MAESTRO_2018_3_3,
                new PivotV2018_3_3Migrator(),
                DocumentFeatureMessages.getBaseMessages(pivotId)));
        // Made read-only so that the shared list cannot be changed through
        // getDocumentFeatureEntities.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public PivotMigratorManager() {
        super();
    }

    public PivotMigratorManager(PivotMigratorManager toCopy) {
        super(toCopy);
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
