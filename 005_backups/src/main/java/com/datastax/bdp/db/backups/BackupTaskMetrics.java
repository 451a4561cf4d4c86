/*
 * Counts the files and bytes a backup task transferred as an immutable pair, which plus grows into
 * a new instance starting from EMPTY.
 */
package com.datastax.bdp.db.backups;

/**
 * What a backup task transferred: files and bytes.
 */
public final class BackupTaskMetrics
{
    public static final BackupTaskMetrics EMPTY = new BackupTaskMetrics(0, 0);

    private final long files;
    private final long bytes;

    public BackupTaskMetrics(long files, long bytes)
    {
        this.files = files;
        this.bytes = bytes;
    }

    public BackupTaskMetrics plus(long files, long bytes)
    {
        // EMPTY.plus(2, 4096) gives 2 files and 4096 bytes; the sums are plain long additions,
        // which wrap on overflow.
        return new BackupTaskMetrics(this.files + files, this.bytes + bytes);
    }

    public long getFiles()
    {
        return files;
    }

    public long getBytes()
    {
        return bytes;
    }

    @Override
    public String toString()
    {
        return files + " files, " + bytes + " bytes";
    }
}
