package com.vallalor.loom.doc.versioning;

import com.vallalor.loom.doc.versioning.migrator.Version;

import java.util.Objects;

/**
 * This class defines an ID for a variation of a document representing a change in structure.
 *
 * @param <T> the type of version identifying the variation
 */
public abstract class DocumentFeatureVersion<T extends Version> {
    /**
     * The wrapped version alone decides equality and hashing in this base class.
     */
    private final T version;

    public DocumentFeatureVersion(T version) {
        this.version = version;
    }

    public DocumentFeatureVersion(DocumentFeatureVersion other) {
        // Unchecked cast: the caller must pass a version of the same T. The version object is
        // shared, not copied.
        this.version = (T) other.version;
    }

    public T getVersion() {
        return version;
    }

    /**
     * Subclasses must supply this. It is the text shown in lookup failure messages.
     */
    @Override
    public abstract String toString();

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Uses instanceof, so in this base implementation instances of different subclasses
        // wrapping equal versions compare equal.
        if (! (obj instanceof DocumentFeatureVersion)) {
            return false;
        }

        DocumentFeatureVersion other = (DocumentFeatureVersion) obj;
        return version.equals(other.version);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the pair consistent as a
        // map key.
        return Objects.hash(version);
    }
}
