/*
 * Registers one AddColumn node format for the AddColumn feature group, supported from the 2018.1.1
 * release. Its migrator, AddColumnV1Migrator, checks the node type, returns null from upgrade and
 * downgrade, and reports that a downgrade is not possible. The entry list is built once, when the
 * class loads, and every instance returns it.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.AddColumn;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddColumnMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.AddColumn;
    /**
     * This is set once in the static block and wrapped read-only, so every manager instance and
     * every copy returns the same list.
     */
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        String v1AddColumId = "node.v1.AddColumn";
        // The same id string names the entry and selects its base messages, so the two stay in
        // step.
        featureEntities.add(new NodeDocumentFeatureEntity(v1AddColumId, FEATURE_GROUP, AddColumn.class,
                MaestroReleasedVersions.MAESTRO_2018_1_1,
                new AddColumnV1Migrator(),
                DocumentFeatureMessages.getBaseMessages(v1AddColumId)));
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public AddColumnMigratorManager() {
    }

    public AddColumnMigratorManager(AddColumnMigratorManager other) {
        // Only the parent's state is copied; the feature group and the entries come from static
        // fields.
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
