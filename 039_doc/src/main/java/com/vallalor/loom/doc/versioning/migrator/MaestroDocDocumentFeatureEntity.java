/*
 * A feature entity whose version is a major and minor number pair rather than a content class.
 * getDocumentFeatureVersion builds a NumericalVersion from the pair and combines it with the
 * entity's feature group.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.Map;

public class MaestroDocDocumentFeatureEntity extends DocumentFeatureEntity {
    private int majorVersion;
    private int minorVersion;

    public MaestroDocDocumentFeatureEntity(final String featureId,
                                           final DocumentFeatureGroup featureGroup,
                                           int majorVersion,
                                           int minorVersion,
                                           final MaestroSoftwareVersion softwareVersion,
                                           final Migrator migrator,
                                           final Map<String, String> baseMessages) {
        super(featureId, featureGroup, softwareVersion, migrator, baseMessages);
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    private int getMinorVersion() {
        return minorVersion;
    }

    @Override
    public MaestroDocDocumentFeatureVersion getDocumentFeatureVersion() {
        // A fresh version object is built on every call; for example, major 3 and minor 2 give
        // NumericalVersion(3, 2) in this entity's group.
        NumericalVersion v = new NumericalVersion(majorVersion, minorVersion);
        return new MaestroDocDocumentFeatureVersion(v, getDocumentFeatureGroup());
    }

}
