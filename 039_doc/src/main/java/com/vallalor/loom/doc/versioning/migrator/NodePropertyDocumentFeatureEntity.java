/*
 * Holds the metadata for one NodeProperty version. The base entity keeps the id, group, release,
 * migrator and messages, and this class adds the versioned Java class. getDocumentFeatureVersion
 * wraps that class in a ClassVersion inside a new NodePropertyDocumentFeatureVersion.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.Map;

/**
 * Document Feature wrapper used to hold version of a specific {@link NodeProperty} version
 *
 */
public class NodePropertyDocumentFeatureEntity extends DocumentFeatureEntity {
    // Class for this NodeProperty document feature version
    private final Class versionClass;

    public NodePropertyDocumentFeatureEntity(String featureId,
        DocumentFeatureGroup featureGroup,
        Class versionClass,
        MaestroSoftwareVersion version,
        Migrator migrator,
        Map<String, String> baseMessages) {
        super(featureId, featureGroup, version, migrator, baseMessages);
        this.versionClass = versionClass;
    }

    public Class getDocumentFeatureVersionClass() {
        return versionClass;
    }

    @Override
    public NodePropertyDocumentFeatureVersion getDocumentFeatureVersion() {
        // A new wrapper is built on each call, so two calls give two distinct objects for the same
        // class.
        return new NodePropertyDocumentFeatureVersion(new ClassVersion(getDocumentFeatureVersionClass()));
    }
}
