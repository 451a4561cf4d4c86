/*
 * Holds one versioned document feature: its id, group, release software version, migrator and
 * per-locale base messages, all fixed at construction. Subclasses supply the feature version, and
 * getDocumentFeature combines the stored data with messages formatted for the release version.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.DocumentFeatureVersion;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.List;
import java.util.Map;

public abstract class DocumentFeatureEntity {
    private final String featureId;
    private final DocumentFeatureGroup featureGroup;
    private final MaestroSoftwareVersion softwareVersion;
    private final Migrator migrator;
    private final Map<String, String> baseMessages;

    public DocumentFeatureEntity (String featureId,
                                  DocumentFeatureGroup featureGroup,
                                  MaestroSoftwareVersion softwareVersion,
                                  Migrator migrator,
                                  Map<String, String> baseMessages) {
        this.featureId = featureId;
        this.featureGroup = featureGroup;
        this.softwareVersion = softwareVersion;
        this.migrator = migrator;
        this.baseMessages = baseMessages;
    }

    public String getDocumentFeatureId() {
        return featureId;
    }

    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return featureGroup;
    }

    public Migrator getDocumentFeatureMigrator() {
        return migrator;
    }

    public MaestroSoftwareVersion getReleaseSoftwareVersion() {
        return softwareVersion;
    }

    public Map<String, String> getBaseMessages() {
        return baseMessages;
    }

    /**
     * DocumentMigratorManager uses this version as the key that ties the feature to its migrator.
     */
    public abstract DocumentFeatureVersion getDocumentFeatureVersion();

    /**
     * Each result line has the form locale::message, built from the base messages and the release
     * version string; formatMessages asserts that the map is non-empty.
     */
    protected List<String> getDocumentFeatureMessages() {
        return DocumentFeatureMessages.formatMessages(baseMessages, softwareVersion);
    }

    /**
     * A new DocumentFeature with freshly formatted messages is built on every call rather than
     * cached.
     */
    public DocumentFeature getDocumentFeature() {
        // No action string for this feature, pass in empty ("") to constructor.
        return new DocumentFeature(featureId, "", softwareVersion, getDocumentFeatureMessages());
    }
}
