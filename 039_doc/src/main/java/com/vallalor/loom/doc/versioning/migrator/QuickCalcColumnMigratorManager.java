/*
 * Registers three file-format versions of the quick-calc column node, v1, 2018.3.3 and 2024.2.0,
 * under one feature group. Each version gets its own class, release, migrator and messages. The
 * static block adds them in ascending release order (2018.1.1, then 2018.3.3, then 2024.2.0) and
 * freezes the list. Each version's migrator converts to its neighbours. V1 upgrades to 2018.3.3,
 * 2018.3.3 goes up to 2024.2.0 or down to v1, and 2024.2.0 goes down to 2018.3.3. The getters
 * expose the group and the shared read-only list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.QuickCalcColumn;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickCalcColumnMigratorManager extends NodeMigratorManager {

    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.QuickCalcColumn;

    public QuickCalcColumnMigratorManager() {
        super();
    }

    public QuickCalcColumnMigratorManager(QuickCalcColumnMigratorManager other) {
        super(other);
    }

    @Override
    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return FEATURE_GROUP;
    }

    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        // Declared as a list of the node-entity subtype, it is still accepted by unmodifiableList
        // as a List<DocumentFeatureEntity> further down.
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        // Each id string names one version of the node and is used twice, as the entity id and as
        // the key for that entity's base messages.
        String v1QuickCalcColumnId = "node.v1.QuickCalcColumn";
        String v2018_3_3QuickCalcColumnId = "node.v2018_3_3.QuickCalcColumn";
        String v2024_2_0QuickCalcColumnId = "node.v2024_2_0.QuickCalcColumn";
        featureEntities.add(
                new NodeDocumentFeatureEntity(
                        v1QuickCalcColumnId,
                        FEATURE_GROUP,
                        QuickCalcColumn.class,
                        MaestroReleasedVersions.MAESTRO_2018_1_1,
                        new QuickCalcColumnV1Migrator(),
                        DocumentFeatureMessages.getBaseMessages(v1QuickCalcColumnId))
        );
        // Three classes share the simple name QuickCalcColumn, and only the v1 one is imported.
        // The 2018.3.3 and 2024.2.0 classes must therefore be written fully qualified to pick the
        // right version.
        featureEntities.add(
                new NodeDocumentFeatureEntity(
                        v2018_3_3QuickCalcColumnId,
                        FEATURE_GROUP,
                        com.vallalor.loom.doc.fileformat.v2018_3_3.QuickCalcColumn.class,
                        MaestroReleasedVersions.MAESTRO_2018_3_3,
                        new QuickCalcColumnV2018_3_3Migrator(),
                        DocumentFeatureMessages.getBaseMessages(v2018_3_3QuickCalcColumnId))
        );
        featureEntities.add(
                new NodeDocumentFeatureEntity(
                        v2024_2_0QuickCalcColumnId,
                        FEATURE_GROUP,
                        com.vallalor.loom.doc.fileformat.v2024_2_0.QuickCalcColumn.class,
                        MaestroReleasedVersions.MAESTRO_2024_2_0,
                        new QuickCalcColumnV2024_2_0Migrator(),
                        DocumentFeatureMessages.getBaseMessages(v2024_2_0QuickCalcColumnId))
        );

        // The list is frozen after all three adds. A new version would need its entity added above
        // this line, and adding it after release order would break the ascending sequence the list
        // now keeps.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    @Override
    public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
        return documentFeatureEntities;
    }
}
