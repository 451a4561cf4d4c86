/*
 * Declares the Aggregate node feature group with one format version, supported from the 2018.1.1
 * release. That version is held in a list built once when the class loads. The registered
 * AggregateV1Migrator overrides only check and takes the rest of its behaviour from NodeMigrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.Aggregate;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AggregateMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.Aggregate;
    /**
     * The static block fills this before any instance exists, and no method reassigns it.
     */
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        // To add a later format, append another entity with its own id, class, release and
        // migrator, as the ChangeSemanticRole manager does.
        String v1AggregateId = "node.v1.Aggregate";
        // now we only have 1 doc version
        featureEntities.add(new NodeDocumentFeatureEntity(v1AggregateId, FEATURE_GROUP, Aggregate.class,
                MaestroReleasedVersions.MAESTRO_2018_1_1,
                new AggregateV1Migrator(),
                DocumentFeatureMessages.getBaseMessages(v1AggregateId)));
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public AggregateMigratorManager() {
    }

    public AggregateMigratorManager(AggregateMigratorManager other) {
        super(other);
    }

    @Override
    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return FEATURE_GROUP;
    }

    @Override
    public List<DocumentFeatureEntity> getDocumentFeatureEntities() {
        // return the immutable list containing the features
        return documentFeatureEntities;
    }
}
