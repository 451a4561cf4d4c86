/*
 * Identifies a format version by the Java class that models it, so two versions match exactly when
 * they wrap the same Class.
 */
package com.vallalor.loom.doc.versioning.migrator;

import java.util.Objects;

public class ClassVersion extends Version {

    private final Class classType;

    public ClassVersion(final Class classType) {
        this.classType = classType;
    }

    public ClassVersion(final ClassVersion other) {
        this.classType = other.classType;
    }

    public Class getClassType() {
        return classType;
    }

    @Override
    public String toString() {
        // The fully qualified name, for example "com.vallalor.loom.doc.fileformat.v1.AddColumn".
        return classType.getName();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClassVersion)) {
            return false;
        }
        final ClassVersion other = (ClassVersion) obj;
        // Equality goes by class, and hashCode hashes the same field. This lets separately built
        // instances serve as the same key in a map.
        return this.classType.equals(other.classType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(classType);
    }
}
