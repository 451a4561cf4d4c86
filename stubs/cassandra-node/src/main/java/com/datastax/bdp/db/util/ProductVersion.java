/* Stand-in for the node's product version: the version this stand-in node reports, and comparison. */
package com.datastax.bdp.db.util;

public final class ProductVersion
{
    public static final Version DSE_VERSION_686 = new Version(6, 8, 6);
    public static final Version CURRENT = new Version(6, 8, 50);

    private ProductVersion() {}

    public static final class Version implements Comparable<Version>
    {
        public final int major, minor, patch;

        public Version(int major, int minor, int patch)
        {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }

        public int compareTo(Version o)
        {
            int c = Integer.compare(major, o.major);
            if (c == 0) c = Integer.compare(minor, o.minor);
            return c != 0 ? c : Integer.compare(patch, o.patch);
        }

        @Override
        public String toString()
        {
            return major + "." + minor + "." + patch;
        }
    }
}
