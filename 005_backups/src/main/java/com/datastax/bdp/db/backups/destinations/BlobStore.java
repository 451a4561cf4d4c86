/*
 * Defines the common front of a backup blob store: each public operation forwards to a protected
 * do* method that a concrete store implements, adding checks where needed. Writes go through
 * writeBlob, which validates the blob name first, and the byte-array and local-file variants both
 * funnel into it. Directory listing pairs doListDirectories with directoryExists to tell an empty
 * directory from a missing one, and it turns IO failures into unchecked ones. A store is
 * Closeable, so its holder closes it when done.
 */
package com.datastax.bdp.db.backups.destinations;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * A place backups are written to and read from. The public operations check names and wrap
 * the store-specific do* methods; stores report their failures as {@link BlobStoreException}.
 */
public abstract class BlobStore implements Closeable
{
    private final String name;

    protected BlobStore(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Each store decides which key strings it accepts. writeBlob asks it with the path's string
     * form.
     */
    public abstract boolean validBlobName(String blobName);

    public abstract boolean directoryExists(BlobStorePath path);

    public abstract boolean isRemote();

    @Override
    public abstract void close();

    protected abstract void doDelete(BlobStorePath path);

    protected abstract boolean doBlobExists(BlobStorePath path);

    protected abstract BlobMetaData doGetBlobMetadata(BlobStorePath path);

    protected abstract InputStream doReadBlob(BlobStorePath path) throws IOException;

    protected abstract InputStream doReadBlob(BlobStorePath path, long offset) throws IOException;

    protected abstract void doWriteBlob(BlobStorePath path, InputStream input, long length);

    protected abstract void doDeleteBlob(BlobStorePath path);

    protected abstract void doDownloadBlob(BlobStorePath path, Path destination) throws IOException;

    protected abstract long doDownloadBlob(BlobStorePath path, Path destination, long offset, long length) throws IOException;

    protected abstract Stream<BlobMetaData> doListBlobs(BlobStorePath basePath);

    protected abstract List<BlobStorePath> doListDirectories(BlobStorePath path) throws IOException;

    /** Deletes everything under the directory path. */
    public void delete(BlobStorePath path)
    {
        doDelete(path);
    }

    public boolean blobExists(BlobStorePath path)
    {
        return doBlobExists(path);
    }

    /** The blob's metadata, or null when there is no such blob. */
    public BlobMetaData getBlobMetadata(BlobStorePath path)
    {
        return doGetBlobMetadata(path);
    }

    public InputStream readBlob(BlobStorePath path) throws IOException
    {
        return doReadBlob(path);
    }

    public InputStream readBlob(BlobStorePath path, long offset) throws IOException
    {
        return doReadBlob(path, offset);
    }

    public void writeBlob(BlobStorePath path, InputStream input, long length)
    {
        // Only the write path checks names: an invalid path fails with BlobStoreException before
        // doWriteBlob is called. Reads and deletes pass the path through unchecked.
        checkName(path);
        doWriteBlob(path, input, length);
    }

    public void writeBlob(BlobStorePath path, byte[] content)
    {
        // The array's length is the declared length, so an empty array writes a zero-length blob.
        writeBlob(path, new java.io.ByteArrayInputStream(content), content.length);
    }

    /** Uploads a local file to the path. */
    public void writeFile(BlobStorePath path, Path sourceFile) throws IOException
    {
        // Try-with-resources closes the file stream even if the upload throws. The length comes
        // from a separate Files.size call.
        try (InputStream in = Files.newInputStream(sourceFile))
        {
            writeBlob(path, in, Files.size(sourceFile));
        }
    }

    public void deleteBlob(BlobStorePath path)
    {
        doDeleteBlob(path);
    }

    public void downloadBlob(BlobStorePath path, Path destination) throws IOException
    {
        doDownloadBlob(path, destination);
    }

    public long downloadBlob(BlobStorePath path, Path destination, long offset, long length) throws IOException
    {
        return doDownloadBlob(path, destination, offset, length);
    }

    public Stream<BlobMetaData> listBlobs(BlobStorePath basePath)
    {
        return doListBlobs(basePath);
    }

    /** The directories right under the path; a path holding nothing raises {@link NoSuchDirectoryException}. */
    public List<BlobStorePath> listDirectories(BlobStorePath path)
    {
        try
        {
            List<BlobStorePath> directories = doListDirectories(path);
            // An empty result can mean an empty directory or a missing one, so only then is
            // directoryExists asked. The root is never reported missing.
            if (directories.isEmpty() && !path.isRoot() && !directoryExists(path))
                throw new NoSuchDirectoryException(String.format("Directory '%s' doesn't exist in store '%s'", path, name));
            return directories;
        }
        catch (IOException e)
        {
            // Wrapping keeps the method free of checked exceptions, so callers get
            // UncheckedIOException instead.
            throw new UncheckedIOException(e);
        }
    }

    private void checkName(BlobStorePath path)
    {
        // The message names both the path and this store.
        if (!validBlobName(path.toString()))
            throw new BlobStoreException(String.format("Invalid blob name '%s' for store '%s'", path, name));
    }
}
