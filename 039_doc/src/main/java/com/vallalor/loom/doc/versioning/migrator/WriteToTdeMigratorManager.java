/*
 * Registers the feature entries for WriteToTde nodes: a v1 entry tied to MAESTRO_2018_1_1 with
 * WriteToTdeV1Migrator, and a future entry tied to MAESTRO_FUTURE with WriteToTdeFutureMigrator.
 * Both are built once in the static block into an unmodifiable list shared by every instance.
 * getDocumentFeatureEntities hands that list to MigratorManagerUtils with the future id marked as
 * skipped, while getAllDocumentFeatureEntities returns the whole list.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.WriteToTde;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * WriteToTdeMigratorManager contains the list of all WriteToTde nodes' Document Feature Entity entries.
 */
public class WriteToTdeMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.WriteToTde;

    /**
     * Set once by the static block and never reassigned; the wrapped list cannot be changed by
     * callers.
     */
    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        // Entries are added v1 first, then future, and each id string serves both as the entity id
        // and as the key for its base messages.
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();

        // WriteToTde v1
        String v1WriteToTdeId = "node.v1.WriteToTde";
        featureEntities.add(new NodeDocumentFeatureEntity(v1WriteToTdeId,
                FEATURE_GROUP,
                WriteToTde.class,
                MaestroReleasedVersions.MAESTRO_2018_1_1,
                new WriteToTdeV1Migrator(),
                DocumentFeatureMessages.getBaseMessages(v1WriteToTdeId)));
        // WriteToTde Future
        String futureWriteToTdeId = "node.future.WriteToTde";
        featureEntities.add(new NodeDocumentFeatureEntity(futureWriteToTdeId,
                FEATURE_GROUP,
                com.vallalor.loom.doc.fileformat.future.WriteToTde.class,
                MaestroReleasedVersions.MAESTRO_FUTURE,
                new WriteToTdeFutureMigrator(),
                DocumentFeatureMessages.getBaseMessages(futureWriteToTdeId)));
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public WriteToTdeMigratorManager() {
        super();
    }

    public WriteToTdeMigratorManager(WriteToTdeMigratorManager other) {
        super(other);
    }

    @Override
    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return FEATURE_GROUP;
    }

    @Override
    public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
        // A fresh set is built on each call; the id must match futureWriteToTdeId exactly for the
        // future entry to be treated as skipped.
        Set<String> skippedFeatureIds = new HashSet<>();
        skippedFeatureIds.add("node.future.WriteToTde");
        return MigratorManagerUtils.getDocumentFeatureEntities(documentFeatureEntities, skippedFeatureIds);
    }

    public List<DocumentFeatureEntity> getAllDocumentFeatureEntities() {
        return documentFeatureEntities;
    }
}
