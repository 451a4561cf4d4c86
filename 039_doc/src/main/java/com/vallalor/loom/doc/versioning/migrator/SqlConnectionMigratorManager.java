/*
 * Registers the v1 SqlConnection format as a connection feature rather than a node feature. It
 * extends ConnectionMigratorManager and builds a ConnectionDocumentFeatureEntity. The registered
 * SqlConnectionV1Migrator returns null from upgrade and downgrade and false from canDowngrade,
 * after asserting that the content is a SqlConnection.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v1.SqlConnection;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlConnectionMigratorManager extends ConnectionMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.SqlConnection;
    /**
     * The id uses the "connection." prefix, and it also serves as the key for the base messages
     * below.
     */
    private static final String v1SqlConnectionId = "connection.v1.SqlConnection";

    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<ConnectionDocumentFeatureEntity> featureEntities = new ArrayList<>();
        featureEntities.add(new ConnectionDocumentFeatureEntity(v1SqlConnectionId,
                                                               FEATURE_GROUP,
                                                               SqlConnection.class,
                                                               MaestroReleasedVersions.MAESTRO_2018_1_1,
                                                               new SqlConnectionV1Migrator(),
                                                               DocumentFeatureMessages.getBaseMessages(v1SqlConnectionId)));
        // The static block relies on FEATURE_GROUP and the id being assigned above it, because
        // static initializers run in textual order. Each caller receives the same unmodifiable
        // view.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public SqlConnectionMigratorManager() {
        super();
    }

    public SqlConnectionMigratorManager(SqlConnectionMigratorManager other) {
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
