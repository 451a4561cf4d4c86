package com.datastax.bdp.db.backups.destinations;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A blob store that uploads large files in chunks: files of at least
 * {@link #minFileSizeForChunkedUpload()} bytes are cut into at most {@link #maxChunks()} chunks of
 * equal size (the last one shorter), each no smaller than that minimum divided by the count.
 */
public abstract class ChunkedBlobStoreWriter extends BlobStore
{
    protected ChunkedBlobStoreWriter(String name)
    {
        super(name);
    }

    abstract int maxChunks();

    abstract long minFileSizeForChunkedUpload();

    abstract void writeFileInChunks(BlobStorePath destinationPath, Path sourcePath, long totalSize, Collection<FileChunk> fileChunks);

    @Override
    public void writeFile(BlobStorePath path, Path sourceFile) throws IOException
    {
        long size = Files.size(sourceFile);
        if (size < minFileSizeForChunkedUpload())
        {
            super.writeFile(path, sourceFile);
            return;
        }
        List<FileChunk> chunks = computeChunksForSize(size).stream()
                                                           .map(c -> new FileChunk(sourceFile, c))
                                                           .collect(Collectors.toList());
        writeFileInChunks(path, sourceFile, size, chunks);
    }

    /** Cuts size bytes into chunks: as many as the minimum chunk size allows, up to maxChunks(). */
    Collection<ChunkDescription> computeChunksForSize(long size)
    {
        long minChunkSize = Math.max(1, minFileSizeForChunkedUpload() / 2);
        long count = Math.max(1, Math.min(maxChunks(), size / minChunkSize));
        long chunkSize = (size + count - 1) / count;
        List<ChunkDescription> chunks = new ArrayList<>();
        int number = 1;
        for (long offset = 0; offset < size; offset += chunkSize)
            chunks.add(new ChunkDescription(number++, offset, Math.min(chunkSize, size - offset)));
        return chunks;
    }

    /** Writes up to length bytes of the channel to the file, from its start; returns the bytes written. */
    protected long writeToPath(ReadableByteChannel source, Path path, long length) throws IOException
    {
        try (FileChannel out = FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING))
        {
            ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
            long written = 0;
            while (written < length)
            {
                buffer.clear();
                buffer.limit((int) Math.min(buffer.capacity(), length - written));
                int read = source.read(buffer);
                if (read < 0)
                    break;
                buffer.flip();
                while (buffer.hasRemaining())
                    written += out.write(buffer);
            }
            return written;
        }
    }
}
