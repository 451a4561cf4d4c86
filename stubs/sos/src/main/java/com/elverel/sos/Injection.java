package com.elverel.sos;

import java.io.File;

/**
 * Stand-in (stubs/sos) for an injection into the object store: a new data id with a working location where the
 * caller writes the file or folder, and {@link #upload()}, which stores what was written under that id.
 */
public interface Injection {
    String getId();

    Locations getLocations();

    void upload();

    /** Where the caller writes ({@code workingDest}) and where the stored object ends up ({@code dest}). */
    final class Locations {
        private final File m_workingDest;
        private final File m_dest;

        public Locations(File workingDest, File dest) {
            m_workingDest = workingDest;
            m_dest = dest;
        }

        public File getWorkingDest() {
            return m_workingDest;
        }

        public File getDest() {
            return m_dest;
        }
    }
}
