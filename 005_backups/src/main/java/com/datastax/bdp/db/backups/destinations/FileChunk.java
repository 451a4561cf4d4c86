/*
 * Turns a chunk description into a readable stream over that byte range of a local file.
 */
package com.datastax.bdp.db.backups.destinations;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import com.google.common.io.ByteStreams;

/**
 * A chunk of a local file, read as a stream of exactly its length.
 */
public class FileChunk extends ChunkDescription
{
    private final Path file;

    public FileChunk(Path file, ChunkDescription chunk)
    {
        super(chunk.getChunkNumber(), chunk.getOffset(), chunk.getLength());
        this.file = file;
    }

    public InputStream getInputStream() throws IOException
    {
        // Each call opens a new channel. The returned stream wraps it, so the caller must close
        // the stream to release the file.
        FileChannel channel = FileChannel.open(file, StandardOpenOption.READ);
        channel.position(getOffset());
        // The limit ends the stream after length bytes: offset 100 with length 50 yields bytes 100
        // to 149, then end of stream.
        return ByteStreams.limit(Channels.newInputStream(channel), getLength());
    }
}
