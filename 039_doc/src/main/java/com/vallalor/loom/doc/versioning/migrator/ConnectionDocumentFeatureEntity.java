/*
 * Describes one connection format version by its model class. The parent keeps the id, group,
 * release, migrator and messages.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.Map;

public class ConnectionDocumentFeatureEntity extends DocumentFeatureEntity {

    private final Class versionClass;
    public ConnectionDocumentFeatureEntity(final String featureId,
                                           final DocumentFeatureGroup featureGroup,
                                           final Class versionClass,
                                           final MaestroSoftwareVersion softwareVersion,
                                           final Migrator migrator,
                                           final Map<String, String> baseMessages) {
        super(featureId, featureGroup, softwareVersion, migrator, baseMessages);
        this.versionClass = versionClass;
    }

    public Class getDocumentFeatureVersionClass() {
        return versionClass;
    }

    /**
     * Each call builds a fresh wrapper. ConnectionMigratorManager.init calls this twice per entry
     * and relies on ClassVersion equality, not object identity, to match the map key with the list
     * entry.
     */
    @Override
    public ConnectionDocumentFeatureVersion getDocumentFeatureVersion() {
        return new ConnectionDocumentFeatureVersion(new ClassVersion(this.getDocumentFeatureVersionClass()));
    }
}
