/*
 * Registers both WriteToHyper schemas: v1 from the earliest release, with a migrator that upgrades
 * to the future class, and the future class under MAESTRO_FUTURE, with a migrator that downgrades
 * back to v1. The static list is frozen once. Unlike the sibling managers,
 * getDocumentFeatureEntities does not hand it out directly; it passes the list to
 * MigratorManagerUtils along with the future entry's id as one to skip.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.WriteToHyper;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Document and node migrations for WriteToHyperV1 nodes
 */
public class WriteToHyperMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.WriteToHyper;
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

        String v1WriteToHyperId = "node.v1.WriteToHyper";
        featureEntities.add(new NodeDocumentFeatureEntity(
            v1WriteToHyperId,
            FEATURE_GROUP,
            WriteToHyper.class,
            MaestroReleasedVersions.MAESTRO_2018_1_1,
            new WriteToHyperV1Migrator(),
            DocumentFeatureMessages.getBaseMessages(v1WriteToHyperId)));

        // The future entry is still needed in the static list so the v1 to future upgrade has a
        // registered target schema.
        String futureWriteToHyperId = "node.future.WriteToHyper";
        featureEntities.add(new NodeDocumentFeatureEntity(
            futureWriteToHyperId,
            FEATURE_GROUP,
            com.vallalor.loom.doc.fileformat.future.WriteToHyper.class,
            MaestroReleasedVersions.MAESTRO_FUTURE,
            new WriteToHyperFutureMigrator(),
            DocumentFeatureMessages.getBaseMessages(futureWriteToHyperId)));

        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public WriteToHyperMigratorManager() {
    }

    public WriteToHyperMigratorManager(WriteToHyperMigratorManager other) {
        super(other);
    }

    @Override
    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return FEATURE_GROUP;
    }

    @Override
    public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
        // A new set is built on every call. The literal is linked to futureWriteToHyperId in the
        // static block only by having the same text, so renaming one without the other breaks the
        // skip.
        Set<String> skippedFeatureIds = new HashSet<>();
        skippedFeatureIds.add("node.future.WriteToHyper");
        // What is returned depends on MigratorManagerUtils, which receives the full frozen list
        // and the skip set.
        return MigratorManagerUtils.getDocumentFeatureEntities(documentFeatureEntities,
                skippedFeatureIds);
    }
}
