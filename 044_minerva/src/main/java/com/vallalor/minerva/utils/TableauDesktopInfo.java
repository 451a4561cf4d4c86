package com.vallalor.minerva.utils;

/**
 * Information about the Tableau install location and version.
 */
public class TableauDesktopInfo {
    /**
     * The path is stored unchecked and may be null. The version parts are primitive, so they are
     * never null.
     */
    private String tableauPath;
    private long versionRelease;
    private long versionYear;
    private long versionDatestamp;
    private long versionTimestamp;

    /**
     * Constructor.
     */
    public TableauDesktopInfo(
            String path,
            long release,
            long year,
            long datestamp,
            long timestamp) {
        // Parameter names drop the "version" prefix of the fields; the getters drop it too.
        tableauPath = path;
        versionRelease = release;
        versionYear = year;
        versionDatestamp = datestamp;
        versionTimestamp = timestamp;
    }

    /**
     * Get the Tableau Path.
     * 
     * @return tableau path.
     */
    public String getTableauPath() {
        return tableauPath;
    }
    
    /**
     * Get the Tableau Version Release.
     * 
     * @return version release.
     */
    public long getRelease() {
        return versionRelease;
    }

    /**
     * Get the Tableau Version Year.
     * 
     * @return version year.
     */
    public long getYear() {
        return versionYear;
    }
    /**
     * Get the Tableau Version Datestamp.
     * 
     * @return version datestamp.
     */
    public long getDatestamp() {
        return versionDatestamp;
    }
    /**
     * Get the Tableau Version Timestamp.
     * 
     * @return version timestamp.
     */
    public long getTimestamp() {
        return versionTimestamp;
    }
}
