/*
 * Registers the single v2019_1_4 form of the LoadSqlWithVariables node, brought in with
 * MAESTRO_2019_1_4, paired with LoadSqlWithVariables2019_1_4Migrator and its base messages. The
 * static block builds and freezes the list once; every instance returns that shared list and the
 * LoadSqlWithVariables group.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_1_4.LoadSqlWithVariables;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadSqlWithVariablesMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.LoadSqlWithVariables;
    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        List<NodeDocumentFeatureEntity> entities = new ArrayList<>();
        final String v2019_1_4LoadSqlWithVariablesId = "node.v2019_1_4.LoadSqlWithVariables";
        entities.add(new NodeDocumentFeatureEntity(
                v2019_1_4LoadSqlWithVariablesId,
                FEATURE_GROUP,
                LoadSqlWithVariables.class,
                MaestroReleasedVersions.MAESTRO_2019_1_4,
                new LoadSqlWithVariables2019_1_4Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2019_1_4LoadSqlWithVariablesId)));
        // The list is wrapped unmodifiable since the same list goes to every caller of every
        // instance; changes throw UnsupportedOperationException.
        documentFeatureEntities = Collections.unmodifiableList(entities);
    }

    public LoadSqlWithVariablesMigratorManager() {
    }

    // copy constructor
    public LoadSqlWithVariablesMigratorManager(final LoadSqlWithVariablesMigratorManager other) {
        // This class keeps no per-instance data, so the copy is whatever the base class copies.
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
