/*
 * Registers the 2020.1.4 quick-date-calc column node for migration. A static block creates a
 * single entity that ties the id string to the feature group, the 2020.1.4 class, the 2020.1.4
 * release, a QuickDateCalcColumnV2020_1_4Migrator and base messages keyed by that id. It then
 * stores the entity in a read-only list. The group and the list are static, so the getters return
 * the same objects for every instance and for copies.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2020_1_4.QuickDateCalcColumn;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickDateCalcColumnMigratorManager extends NodeMigratorManager {

    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.QuickDateCalcColumn;

    public QuickDateCalcColumnMigratorManager() {
        super();
    }

    /**
     * The copy only passes other to the base constructor, since this class keeps no per-instance
     * fields.
     */
    public QuickDateCalcColumnMigratorManager(QuickDateCalcColumnMigratorManager other) {
        super(other);
    }

    @Override
    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return FEATURE_GROUP;
    }

    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        String v2020_1_4QuickDateCalcColumnId = "node.v2020_1_4.QuickDateCalcColumn";
        featureEntities.add(
                new NodeDocumentFeatureEntity(
                        v2020_1_4QuickDateCalcColumnId,
                        FEATURE_GROUP,
                        QuickDateCalcColumn.class,
                        MaestroReleasedVersions.MAESTRO_2020_1_4,
                        new QuickDateCalcColumnV2020_1_4Migrator(),
                        DocumentFeatureMessages.getBaseMessages(v2020_1_4QuickDateCalcColumnId))
        );

        // After wrapping, the list cannot be modified through this field or through the getter.
        // Attempts throw UnsupportedOperationException, so the single registered entity stays the
        // only one.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    @Override
    public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
        return documentFeatureEntities;
    }
}
