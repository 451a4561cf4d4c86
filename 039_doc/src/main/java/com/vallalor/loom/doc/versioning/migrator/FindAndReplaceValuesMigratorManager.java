/*
 * Registers the migration entries for the find-and-replace-values node feature group and exposes
 * them through the two overridden getters that the inherited manager logic uses. The static block
 * runs once per class load, so all instances and copies share one list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2020_2_2.FindAndReplaceValues;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindAndReplaceValuesMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.FindAndReplaceValues;

    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

        String v2020_2_2FindAndReplaceValuesId = "node.v2020_2_2.FindAndReplaceValues";
        // Sole entry, for the 2020.2.2 node format: it is tied to release constant
        // MAESTRO_2020_2_2 and FindAndReplaceValuesV2020_2_2Migrator, and the same id keys its
        // base messages.
        featureEntities.add(new NodeDocumentFeatureEntity(v2020_2_2FindAndReplaceValuesId, FEATURE_GROUP,
                FindAndReplaceValues.class, MaestroReleasedVersions.MAESTRO_2020_2_2,
                new FindAndReplaceValuesV2020_2_2Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2020_2_2FindAndReplaceValuesId)));

        // Wrapped read-only so callers of getDocumentFeatureEntities cannot add or remove entries.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public FindAndReplaceValuesMigratorManager() {
        super();
    }

    public FindAndReplaceValuesMigratorManager(FindAndReplaceValuesMigratorManager copy) {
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
