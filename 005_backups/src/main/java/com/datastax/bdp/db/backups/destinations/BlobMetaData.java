/*
 * Pairs a blob's store path with its size in bytes as an immutable value, as returned by listings
 * and metadata lookups.
 */
package com.datastax.bdp.db.backups.destinations;

/**
 * A blob's path and size in bytes.
 */
public final class BlobMetaData
{
    private final BlobStorePath path;
    private final long size;

    public BlobMetaData(BlobStorePath path, long size)
    {
        this.path = path;
        this.size = size;
    }

    public BlobStorePath getPath()
    {
        return path;
    }

    public long getSize()
    {
        return size;
    }
}
