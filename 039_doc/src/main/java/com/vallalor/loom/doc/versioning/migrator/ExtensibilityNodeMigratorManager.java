/*
 * Registers the extensibility node as one feature released in MAESTRO_2019_3_1, pairing the
 * ExtensibilityNode class with ExtensibilityNodeFutureMigrator. The static block runs once per
 * class load, and the resulting unmodifiable list is shared by every instance.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.v2019_2_2.ExtensibilityNode;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExtensibilityNodeMigratorManager extends NodeMigratorManager {
    private static DocumentFeatureGroup FEATURE_GROUP = DocumentFeatureGroup.ExtensibilityNode;
    private static List<DocumentFeatureEntity> documentFeatureEntities;
    static {
        List<NodeDocumentFeatureEntity> featureEntities = new ArrayList<>();
        final String v2019_3_1ExtensibilityNodeId = "node.v2019_3_1.ExtensibilityNode";

        // This id has no ".v1." segment, so getBaseMessages performs sixteen bundle lookups while
        // the class initializes. Unlike assert-based checks, this entity's migrator rejects wrong
        // node types with IllegalArgumentException even when assertions are off.
        featureEntities.add(new NodeDocumentFeatureEntity(
                                  v2019_3_1ExtensibilityNodeId,
                                  FEATURE_GROUP,
                                  ExtensibilityNode.class,
                                  MaestroReleasedVersions.MAESTRO_2019_3_1,
                                  new ExtensibilityNodeFutureMigrator(),
                                  DocumentFeatureMessages.getBaseMessages(v2019_3_1ExtensibilityNodeId)));

        // Returned as-is by getDocumentFeatureEntities, so the wrapper is what keeps callers from
        // changing it.
        documentFeatureEntities = Collections.unmodifiableList(featureEntities);
    }

    public ExtensibilityNodeMigratorManager() {
        super();
    }

    public ExtensibilityNodeMigratorManager(ExtensibilityNodeMigratorManager other) {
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
