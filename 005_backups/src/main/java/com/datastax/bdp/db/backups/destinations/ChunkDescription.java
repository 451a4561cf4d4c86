/*
 * Immutable value naming one chunk of a file by its number, its start offset and its byte length.
 * FileChunk extends it with the file to read.
 */
package com.datastax.bdp.db.backups.destinations;

/**
 * A numbered byte range of a file: chunk numbers start at 1.
 */
public class ChunkDescription
{
    private final int chunkNumber;
    private final long offset;
    private final long length;

    public ChunkDescription(int chunkNumber, long offset, long length)
    {
        this.chunkNumber = chunkNumber;
        this.offset = offset;
        this.length = length;
    }

    public int getChunkNumber()
    {
        return chunkNumber;
    }

    public long getOffset()
    {
        return offset;
    }

    public long getLength()
    {
        return length;
    }
}
