/*
 * Immutable major.minor value ordered by major, then minor, compared as integers, so 2.10 sorts
 * after 2.9. equals and hashCode use the same two fields, which keeps them consistent with
 * compareTo, so the type works as a map key and in list lookups.
 */
package com.vallalor.loom.doc.versioning.migrator;

import java.util.Objects;

/**
 * A major.minor version of a document part (flow, display settings, metadata).
 */
public class NumericalVersion extends Version implements Comparable<NumericalVersion> {
    private final int majorVersion;
    private final int minorVersion;

    public NumericalVersion(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    @Override
    public int compareTo(NumericalVersion other) {
        int major = Integer.compare(majorVersion, other.majorVersion);
        // 1.5 against 2.0: the major decides and gives a negative result. 2.3 against 2.10: the
        // majors tie, and 3 < 10 gives a negative result.
        return major != 0 ? major : Integer.compare(minorVersion, other.minorVersion);
    }

    @Override
    public String toString() {
        return majorVersion + "." + minorVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also accepts subclasses that compare equal on both numbers.
        if (!(obj instanceof NumericalVersion)) {
            return false;
        }
        NumericalVersion other = (NumericalVersion) obj;
        return majorVersion == other.majorVersion && minorVersion == other.minorVersion;
    }

    @Override
    public int hashCode() {
        return Objects.hash(majorVersion, minorVersion);
    }
}
