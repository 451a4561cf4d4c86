/*
 * Registers the single v2019_3_1 form of the LoadSqlProxy node, brought in with MAESTRO_2019_3_1,
 * with its migrator and base messages. The static block builds and freezes the list once, and
 * every instance returns it and the LoadSqlProxy group unchanged.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_3_1.LoadSqlProxy;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadSqlProxyMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.LoadSqlProxy;
    private static List<DocumentFeatureEntity> documentFeatureEntities;

    static {
        List<NodeDocumentFeatureEntity> entities = new ArrayList<>();
        final String v2019_3_1LoadSqlProxyId = "node.v2019_3_1.LoadSqlProxy";
        entities.add(new NodeDocumentFeatureEntity(
                v2019_3_1LoadSqlProxyId,
                FEATURE_GROUP,
                LoadSqlProxy.class,
                MaestroReleasedVersions.MAESTRO_2019_3_1,
                new LoadSqlProxyV2019_3_1Migrator(),
                DocumentFeatureMessages.getBaseMessages(v2019_3_1LoadSqlProxyId)));
        // The list is frozen because every instance shares and returns it; mutating calls throw
        // UnsupportedOperationException.
        documentFeatureEntities = Collections.unmodifiableList(entities);
    }

    public LoadSqlProxyMigratorManager() {
    }

    // copy constructor
    public LoadSqlProxyMigratorManager(final LoadSqlProxyMigratorManager other) {
        // Only base-class state is copied; this class holds nothing per instance.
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
