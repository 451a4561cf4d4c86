/*
 * Registers the two forms of the LoadStatInputUnion node, v2019_4_2 and v2022_2_1, each with the
 * release that brought it in, its migrator and base messages. The v2019_4_2 migrator upgrades into
 * the v2022_2_1 class, and the v2022_2_1 migrator downgrades back when the node allows it. The
 * list is built oldest first in the static block, frozen, and shared by every instance.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnion;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadStatInputUnionMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.LoadStatInputUnion;
    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        List<NodeDocumentFeatureEntity> entities = new ArrayList<>();

        final String v2019_4_2LoadStatInputUnionId = "node.v2019_4_2.LoadStatInputUnion";
        entities.add(new NodeDocumentFeatureEntity(
                v2019_4_2LoadStatInputUnionId,
                FEATURE_GROUP,
                LoadStatInputUnion.class,
                MaestroReleasedVersions.MAESTRO_2019_4_2,
                new LoadStatInputUnionV2019_4_2Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2019_4_2LoadStatInputUnionId)));

        final String v2022_2_1LoadStatInputUnionID = "node.v2022_2_1.LoadStatInputUnion";
        // This form is paired with MAESTRO_2022_2_1; its migrator's upgrade returns null, so this
        // is the newest form registered here.
        entities.add(new NodeDocumentFeatureEntity(
                v2022_2_1LoadStatInputUnionID,
                FEATURE_GROUP,
                com.vallalor.loom.doc.fileformat.v2022_2_1.LoadStatInputUnion.class,
                MaestroReleasedVersions.MAESTRO_2022_2_1,
                new LoadStatInputUnionV2022_2_1Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2022_2_1LoadStatInputUnionID)));
        // The list is shared by all instances, so only an unmodifiable view leaves the class.
        documentFeatureEntities = Collections.unmodifiableList(entities);
    }

    public LoadStatInputUnionMigratorManager() {
    }

    // copy constructor
    public LoadStatInputUnionMigratorManager(final LoadStatInputUnionMigratorManager other) {
        // State is all static, so only base-class fields are copied.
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
