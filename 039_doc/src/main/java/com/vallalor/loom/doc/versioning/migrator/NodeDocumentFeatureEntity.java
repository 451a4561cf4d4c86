package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.Map;

/**
 * Document Feature Entity wrapper used to hold metadata about a specific {@link Node} version
 *
 */
public class NodeDocumentFeatureEntity extends DocumentFeatureEntity {

    // Class for this Node document feature version
    private final Class versionClass;

    public NodeDocumentFeatureEntity(String featureId,
        DocumentFeatureGroup featureGroup,
        Class versionClass,
        MaestroSoftwareVersion version,
        Migrator migrator,
        Map<String, String> baseMessages) {
        super(featureId, featureGroup, version, migrator, baseMessages);
        // The class is a raw Class, and nothing here checks it against what the migrator's check()
        // accepts.
        this.versionClass = versionClass;
    }

    public Class getDocumentFeatureVersionClass() {
        return versionClass;
    }

    @Override
    public NodeDocumentFeatureVersion getDocumentFeatureVersion() {
        // A new wrapper is built on every call, so each call returns a separate instance.
        return new NodeDocumentFeatureVersion(new ClassVersion(getDocumentFeatureVersionClass()));
    }
}
