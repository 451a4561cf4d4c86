/*
 * A document feature version that adds a feature group to a NumericalVersion. Equality needs both
 * the base-class comparison and equal groups, and hashCode mixes the base hash with the group.
 * toString renders "document.", the version text, a dot, then the group text.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.DocumentFeatureVersion;

import java.util.Objects;

public class MaestroDocDocumentFeatureVersion extends DocumentFeatureVersion<NumericalVersion> {
    private final DocumentFeatureGroup featureGroup;

    public MaestroDocDocumentFeatureVersion(final NumericalVersion version,
                                            final DocumentFeatureGroup featureGroup) {
        super(version);
        this.featureGroup = featureGroup;
    }

    public MaestroDocDocumentFeatureVersion(final MaestroDocDocumentFeatureVersion other) {
        super(other);
        this.featureGroup = other.featureGroup;
    }

    public DocumentFeatureGroup getDocumentFeatureGroup() {
        return featureGroup;
    }

    @Override
    public String toString() {
        return String.format("document.%s.%s", getVersion().toString(), featureGroup.toString());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Other types are rejected before super.equals, so the cast below cannot fail.
        if (!(obj instanceof MaestroDocDocumentFeatureVersion)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        MaestroDocDocumentFeatureVersion other = (MaestroDocDocumentFeatureVersion) obj;
        return this.featureGroup.equals(other.featureGroup);
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the group so that objects equal here also share a hash code.
        return Objects.hash(super.hashCode(), this.featureGroup);
    }
}
