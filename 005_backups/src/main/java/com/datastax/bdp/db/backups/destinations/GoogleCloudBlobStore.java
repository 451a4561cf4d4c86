/*
 * Stores backup blobs as objects in one Google Cloud Storage bucket: it reads, writes, lists and
 * deletes objects under path prefixes, and turns each StorageException into a BlobStoreException
 * with a readable status name. Large uploads come in as file chunks from ChunkedBlobStoreWriter.
 * Each chunk is uploaded in parallel on the shared executor as a randomly named part, the parts
 * are composed into the target, and the parts are then deleted. Large downloads are split into
 * chunks that are fetched in parallel, each with retries and backoff, and written at their own
 * offsets into one local file. The static size settings are shared by every instance and can be
 * changed by tests.
 */
package com.datastax.bdp.db.backups.destinations;

import com.datastax.bdp.db.utils.concurrent.CompletableFutures;
import com.google.api.gax.paging.Page;
import com.google.api.services.storage.model.StorageObject;
import com.google.cloud.BatchResult;
import com.google.cloud.ReadChannel;
import com.google.cloud.storage.Blob;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.BlobInfo;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageBatch;
import com.google.cloud.storage.StorageException;
import com.google.cloud.storage.StorageOptions;
import com.google.cloud.storage.spi.v1.StorageRpc;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.net.ssl.SSLException;

import org.apache.cassandra.config.PropertyConfiguration;
import org.apache.cassandra.io.FSWriteError;
import org.apache.cassandra.io.util.FileUtils;
import org.apache.cassandra.utils.SyncUtil;
import org.apache.cassandra.utils.Throwables;
import org.apache.cassandra.utils.units.SizeUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugs Google Cloud Storage into the chunked writer: the superclass decides when to split a file
 * and hands the chunks to writeFileInChunks.
 */
@FactoryClass(GoogleCloudBlobStoreFactory.class)
public class GoogleCloudBlobStore extends ChunkedBlobStoreWriter
{
    /**
     * Limit in UTF-8 bytes, not characters, as checked in validBlobName.
     */
    private static final int BLOB_NAME_MAX_LENGTH = 1024;
    /**
     * Capacity of the read buffer allocated for each chunk download attempt. It is static and
     * mutable, so a test that changes it affects every instance.
     */
    private static int WRITER_BUFFER_SIZE_BYTES = (int) SizeUnit.MEGABYTES.toBytes(8);
    /**
     * Blobs of at least this many bytes are downloaded in parallel, and the superclass reads the
     * same value through minFileSizeForChunkedUpload to decide on chunked uploads.
     */
    private static long MIN_FILE_SIZE_FOR_CHUNKED_UPLOAD_DOWNLOAD = SizeUnit.MEGABYTES.toBytes(16);
    /**
     * Returned by maxChunks, which keeps each upload within what a single composeParts request can
     * join.
     */
    private static final int MAX_COMPOSE_FILE_COUNT = 32; // The maximum number of source objects that can be composed in a single operation.

    private static final String DELETE_PARTIAL_FILE_ERROR_MSG = "Error trying to delete partial file/s '{}' it might need to be deleted manually";

    /**
     * Changes the buffer size for all instances, including ones already created.
     */
    @VisibleForTesting
    static void setWriterBufferSizeForTesting(int bufferSize)
    {
        WRITER_BUFFER_SIZE_BYTES = bufferSize;
    }

    /**
     * Changes the parallel threshold for both directions and for all instances.
     */
    @VisibleForTesting
    static void setMinFileSizeForChunkedUploadDownloadForTesting(long minSize)
    {
        MIN_FILE_SIZE_FOR_CHUNKED_UPLOAD_DOWNLOAD = minSize;
    }

    @VisibleForTesting
    static int getWriterBufferSizeBytes()
    {
        return WRITER_BUFFER_SIZE_BYTES;
    }

    @VisibleForTesting
    static long getMinFileSizeForChunkedUploadDownload()
    {
        return MIN_FILE_SIZE_FOR_CHUNKED_UPLOAD_DOWNLOAD;
    }

    private final static Logger logger = LoggerFactory.getLogger(GoogleCloudBlobStore.class);
    /**
     * Used only for raw uploads in doWriteBlob, where it can pass the gzip option; all other calls
     * go through storage.
     */
    private final StorageRpc storageRpc;
    private final Storage storage;
    private final String bucket;
    /**
     * Runs the parallel chunk uploads and downloads, and is shared by every transfer of this
     * store.
     */
    private final ExecutorService executorService;

    /**
     * Builds the store from destination settings, taking the storage options and bucket name from
     * them.
     */
    GoogleCloudBlobStore(String name, GoogleCloudDestinationSettings settings, ExecutorService executorService)
    {
        this(name, settings.getStorageOptions(), settings.getBucket(), executorService);
    }

    public GoogleCloudBlobStore(String name, StorageOptions storage, String bucket, ExecutorService executorService)
    {
        super(name);
        // Both the service and the RPC layer come from the same options, so uploads and other
        // calls reach the same project and credentials.
        this.storage = Objects.requireNonNull(storage.getService());
        this.storageRpc = Objects.requireNonNull((StorageRpc) storage.getRpc());
        this.bucket = Objects.requireNonNull(bucket);
        this.executorService = Objects.requireNonNull(executorService);
    }

    @Override
    protected void doDelete(BlobStorePath path)
    {
        try
        {
            // The listing has no currentDirectory option, so it returns every object under the
            // prefix at any depth. Each object is then deleted with its own request. If a request
            // fails partway through, the objects already deleted stay deleted.
            Page<Blob> blobs = storage.list(bucket, Storage.BlobListOption.prefix(path.toDirectoryString()));
            StreamSupport.stream(blobs.iterateAll().spliterator(), false).forEach(b -> b.delete());
        }
        catch (StorageException e)
        {
            throw toBlobStoreException(e, String.format("Unable to delete blob at path %s", path));
        }
    }

    @Override
    protected boolean doBlobExists(BlobStorePath path)
    {
        // getBlob returns null for a missing object, so absence is a null check rather than an
        // exception.
        return getBlob(path) != null;
    }

    @Override
    protected BlobMetaData doGetBlobMetadata(BlobStorePath blobPath)
    {
        Blob blob = getBlob(blobPath);
        if (blob == null)
        {
            // A missing object yields null metadata rather than an exception.
            return null;
        }

        return new BlobMetaData(blobPath, blob.getSize());
    }

    @Override
    protected InputStream doReadBlob(BlobStorePath blobPath) throws IOException
    {

        Blob blob = getBlob(blobPath);

        // The stream pulls bytes from the reader as the caller reads, and closing the stream
        // closes the reader.
        ReadChannel reader = blob.reader();

        return Channels.newInputStream(reader);
    }

    @Override
    protected InputStream doReadBlob(BlobStorePath blobPath, long offset) throws IOException
    {
        Blob blob = getBlob(blobPath);
        ReadChannel reader = blob.reader();
        // Seeking before wrapping makes the first byte the stream returns the byte at offset.
        reader.seek(offset);

        return Channels.newInputStream(reader);
    }

    @Override
    protected void doWriteBlob(BlobStorePath path, InputStream input, long length)
    {
        // The length is not used here; the upload reads from the stream alone.
        doWriteBlob(path, input);
    }

    private void doWriteBlob(BlobStorePath path, InputStream input)
    {
        BlobId blobId = getBlobId(path);
        Map<StorageRpc.Option, Boolean> options = new HashMap<>();
        // Asks the RPC layer not to gzip the upload, so the stored bytes are the raw backup bytes.
        options.put(StorageRpc.Option.IF_DISABLE_GZIP_CONTENT, true);
        // Holds only bucket and name, so no content type or other metadata is set on plain
        // uploads.
        StorageObject storageObject = new StorageObject();
        storageObject.setBucket(blobId.getBucket());
        storageObject.setName(blobId.getName());

        try
        {
            storageRpc.create(storageObject, input, options);
        }
        catch (StorageException e)
        {
            throw toBlobStoreException(e, String.format("Unable to write blob to path %s", path));
        }
    }

    @Override
    public int maxChunks()
    {
        return MAX_COMPOSE_FILE_COUNT;
    }

    @Override
    long minFileSizeForChunkedUpload()
    {
        return MIN_FILE_SIZE_FOR_CHUNKED_UPLOAD_DOWNLOAD;
    }

    @Override
    void writeFileInChunks(BlobStorePath destinationPath, Path sourcePath, long totalSize, Collection<FileChunk> fileChunks)
    {
        // Parts are written next to the destination, so a path without a parent or a blob name
        // cannot be chunked.
        BlobStorePath blobDirectoryPath = destinationPath.getParent();
        String blobName = destinationPath.getBlobName();

        if (blobDirectoryPath == null || blobName == null)
        {
            throw new IllegalArgumentException(String.format("Invalid BlobStorePath '%s'", destinationPath));
        }

        List<Runnable> uploadPartTasks = new ArrayList<>(fileChunks.size());
        List<BlobId> partialFilePaths = new ArrayList<>(fileChunks.size());
        for (FileChunk fileChunk: fileChunks)
        {
            // The name is a random 11-character token, the blob name and the chunk number. For
            // example, chunk 3 of data.db is named "<token>-data.db-3". The token keeps two
            // uploads of the same name from sharing part names.
            String chunkName = new StringBuilder(generateRandomBase64Token(8))
                               .append('-')
                               .append(blobName)
                               .append('-')
                               .append(fileChunk.getChunkNumber()).toString();
            BlobStorePath chunkPath = blobDirectoryPath.resolve(chunkName);
            // The tasks only capture the chunk and its path; nothing is uploaded until they run on
            // the executor.
            uploadPartTasks.add(() -> writeChunk(chunkPath, fileChunk));
            // The part ids are kept in chunk order, and compose joins its sources in the order
            // they are listed. The iteration order of fileChunks therefore decides the byte order
            // of the result.
            partialFilePaths.add(getBlobId(chunkPath));
        }
        try
        {
            // Every part must upload before composing. On the first failure, tasks that have not
            // started yet are skipped, and the failure is unwrapped into a BlobStoreException.
            runAllAsyncWithEarlyCancellation(uploadPartTasks).join();
            composeParts(destinationPath, partialFilePaths);
        }
        catch (Throwable t)
        {
            throw new BlobStoreException(Throwables.unwrapped(t));
        }
        finally
        {
            // Runs on success as well: the composed object does not depend on its sources, so the
            // parts are always removed. If the batch itself fails, the failure is only logged.
            tryDeletePartialFiles(partialFilePaths);
        }
    }

    private void composeParts(BlobStorePath destinationPath, List<BlobId> uploadedParts)
    {
        // Generation 0 combined with generationMatch makes compose succeed only while the target
        // does not exist yet. If an object is already there, the request fails with 412,
        // "Precondition Failed", and no object is overwritten.
        BlobId blobId = BlobId.of(bucket, destinationPath.toString(), 0L);
        BlobInfo blobInfo = BlobInfo.newBuilder(blobId)
                                    .setContentType("application/octet-stream")
                                    .build();

        Storage.ComposeRequest.Builder composeRequestBuilder = Storage.ComposeRequest.newBuilder();
        for (BlobId uploadedPart: uploadedParts)
        {
            // Sources are added by name only, so they are read from the same bucket as the target.
            composeRequestBuilder.addSource(uploadedPart.getName());
        }
        Storage.ComposeRequest composeRequest = composeRequestBuilder.setTarget(blobInfo)
                                                                     .setTargetOptions(Storage.BlobTargetOption.generationMatch())
                                                                     .build();
        try
        {
            storage.compose(composeRequest);
        }
        catch (StorageException e)
        {
            throw toBlobStoreException(e, String.format("Unable to compose parts to destination path %s", destinationPath));
        }
    }

    private void writeChunk(BlobStorePath chunkPath, FileChunk fileChunk)
    {
        // The chunk's stream is closed after each upload, whether it succeeded or failed, and an
        // IOException becomes a BlobStoreException.
        try (InputStream inputStream = fileChunk.getInputStream())
        {
            doWriteBlob(chunkPath, inputStream);
        }
        catch (IOException e)
        {
            throw new BlobStoreException(e);
        }
    }

    /**
     * Failures of single deletes are only logged. A failure of the whole batch is only logged
     * as well.
     */
    private void tryDeletePartialFiles(Collection<BlobId> partialFiles)
    {
        try
        {
            // All deletes go out in one batch request. Each callback logs only its own part, so
            // the log names every part that may still be left behind.
            StorageBatch batch = storage.batch();
            for (BlobId partialFile: partialFiles)
            {
                batch.delete(partialFile).notify(new BatchResult.Callback<Boolean, StorageException>()
                {
                    @Override
                    public void success(Boolean deleted)
                    {
                        // A false result means the part was not found to delete.
                        if (!deleted)
                        {
                            logger.error(DELETE_PARTIAL_FILE_ERROR_MSG, partialFile);
                        }
                    }

                    @Override
                    public void error(StorageException e)
                    {
                        if (e != null)
                        {
                            logger.error(DELETE_PARTIAL_FILE_ERROR_MSG, partialFile);
                        }
                    }
                });
            }
            // The queued deletes are sent only here; until submit, no part has been removed.
            batch.submit();
        }
        catch (StorageException e)
        {
            logger.error(DELETE_PARTIAL_FILE_ERROR_MSG, partialFiles, e);
        }
    }

    @Override
    protected void doDeleteBlob(BlobStorePath path)
    {
        try
        {
            // A false result means there was no object with this name. It is reported as
            // NoSuchBlobException instead of being ignored.
            boolean deleted = storage.delete(bucket, path.toString());
            if (!deleted)
            {
                throw noSuchBlobException(bucket, path);
            }
        }
        catch (StorageException e)
        {
            throw toBlobStoreException(e, String.format("Unable to delete blob at path %s", path));
        }
    }

    @Override
    protected void doDownloadBlob(BlobStorePath blobPath, Path destination) throws IOException
    {
        try
        {
            Blob blob = getBlob(blobPath);
            Long size = blob.getSize();

            // The comparison is inclusive. With the default 16 MiB threshold, a blob of exactly 16
            // MiB is downloaded in parallel, while a 10 MiB blob goes through downloadTo.
            if (size >= MIN_FILE_SIZE_FOR_CHUNKED_UPLOAD_DOWNLOAD)
            {
                if (!Files.exists(destination))
                {
                    Files.createFile(destination);
                }
                else
                {
                    try (FileChannel channel = FileChannel.open(destination, StandardOpenOption.WRITE))
                    {
                        // Chunks write at positions, so a longer leftover file would keep stale
                        // bytes after the blob's end. Truncating cuts it to the blob size and
                        // leaves a shorter file unchanged.
                        channel.truncate(size);
                    }
                }
                downloadBlobInParallel(blobPath, size, destination);
                return;
            }

            blob.downloadTo(destination);
        }
        catch (StorageException e)
        {
            throw toBlobStoreException(e, String.format("Unable to download blob from path %s", blobPath));
        }
    }

    private void downloadBlobInParallel(BlobStorePath blobPath, long size, Path destination)
    {
        // The superclass splits the size into chunks. All chunks write into the same file, each at
        // its own offset, so they do not overlap.
        Collection<ChunkDescription> chunks = super.computeChunksForSize(size);
        List<Runnable> tasks = new ArrayList<>(chunks.size());

        for (ChunkDescription chunk: chunks)
        {
            tasks.add(() -> downloadChunk(blobPath, destination, chunk));
        }

        try
        {
            // Waits for every chunk. The first failure stops chunks that have not started, and it
            // is rethrown unwrapped as a BlobStoreException.
            runAllAsyncWithEarlyCancellation(tasks).join();
        }
        catch (Throwable t)
        {
            throw new BlobStoreException(Throwables.unwrapped(t));
        }
    }

    @VisibleForTesting
    void downloadChunk(BlobStorePath blobPath, Path destination, ChunkDescription chunk)
    {
        logger.debug("Downloading chunk {} for path {}", chunk.getChunkNumber(), blobPath);

        // The attempt count comes from a private system property, with a default of 3. With a
        // value of 0 or less the loop never runs.
        int maxRetries = PropertyConfiguration.PRIVATE.getInteger("dse.backups.gcs.max_download_retries", 3);
        long retryDelayMs = 1000;

        // This counter carries across attempts. A failed attempt throws before it is reassigned,
        // so the next attempt starts from the same offset as the one that failed.
        long bytesWritten = 0;

        for (int attempt = 0; attempt < maxRetries; attempt++)
        {
            try
            {
                if (bytesWritten > 0) {
                    logger.debug("Resuming downloading chunk {} for path {} from the last written byte {}",
                                 chunk.getChunkNumber(), blobPath, bytesWritten);
                }

                // Pass the bytes written so far to continue from where we left off
                bytesWritten = downloadChunkWithResume(blobPath, destination, chunk, bytesWritten);

                // On a short or over-long result the loop moves to the next attempt at once,
                // without the backoff delay.
                if (bytesWritten == chunk.getLength())
                {
                    logger.debug("Successfully completed chunk {} for path {} ({} bytes total)",
                                 chunk.getChunkNumber(), blobPath, bytesWritten);
                    return;
                }
                else if (bytesWritten > chunk.getLength())
                {
                    logger.warn("Read too much from chunk {} for path {} bytes read {} expected {}",
                                chunk.getChunkNumber(), blobPath, bytesWritten, chunk.getLength());
                }
                else
                {
                    logger.warn("Chunk {} for path {} incomplete: wrote {} bytes, expected {}",
                                chunk.getChunkNumber(), blobPath, bytesWritten, chunk.getLength());
                }
            }
            catch (Exception e)
            {
                boolean isLastAttempt = (attempt == maxRetries - 1);
                boolean isRetryable = isRetryableException(e);

                // Failures that are not retryable, such as a 404, fail right away. The message
                // gives the attempt count and the bytes written so far.
                if (isLastAttempt || !isRetryable)
                {
                    String msg = String.format("Unable to download chunk %s for blob %s after %d attempts (wrote %d of %d bytes)",
                                               chunk, blobPath, attempt + 1, bytesWritten, chunk.getLength());
                    logger.error(msg, e);
                    throw new BlobStoreException(msg, e);
                }

                // The delay doubles from 1000 ms: 1000 ms after the first failure and 2000 ms
                // after the second. With the default of 3 attempts, a third failure throws instead
                // of sleeping.
                long delay = retryDelayMs * (1L << attempt); // Exponential backoff
                logger.warn("Download attempt {} failed for chunk {} of path {} after writing {} bytes, retrying in {}ms: {}",
                            attempt + 1, chunk.getChunkNumber(), blobPath, bytesWritten, delay, e.getMessage());

                try
                {
                    Thread.sleep(delay);
                }
                catch (InterruptedException ie)
                {
                    // Restores the interrupt flag before giving up, so the executor's thread still
                    // sees the interrupt.
                    Thread.currentThread().interrupt();
                    throw new BlobStoreException("Download interrupted during retry", ie);
                }
            }
        }
    }

    private long downloadChunkWithResume(BlobStorePath blobPath, Path destination, ChunkDescription chunk, long bytesAlreadyWritten)
        throws IOException
    {
        FileChannel dstChannel = null;
        long bytesWrittenThisAttempt = 0;
        // Example: for a 16 MiB chunk with 0 bytes already written, remaining is 16 MiB. If
        // everything is already written, nothing is read.
        long remaining = chunk.getLength() - bytesAlreadyWritten;

        if (remaining <= 0)
        {
            logger.debug("Chunk {} for path {} already fully downloaded, skipping", chunk.getChunkNumber(), blobPath);
            return bytesAlreadyWritten;
        }

        // Each attempt opens a fresh reader and file channel, so nothing from a failed attempt is
        // reused.
        try (ReadChannel readChannel = storage.reader(getBlobId(blobPath)))
        {
            dstChannel = FileChannel.open(destination, StandardOpenOption.WRITE, StandardOpenOption.CREATE);

            // Calculate the absolute file offset: chunk offset + bytes already written
            long absoluteFileOffset = chunk.getOffset() + bytesAlreadyWritten;
            // The reader and the file are set to the same offset, so blob byte i is written to
            // file byte i.
            readChannel.seek(absoluteFileOffset);
            dstChannel.position(absoluteFileOffset);

            logger.debug("Starting download for chunk {} for path {} at file offset {} (chunk offset: {}, bytes already written: {}, remaining: {} bytes)",
                         chunk.getChunkNumber(), blobPath, absoluteFileOffset, chunk.getOffset(), bytesAlreadyWritten, remaining);

            ByteBuffer buffer = ByteBuffer.allocate(WRITER_BUFFER_SIZE_BYTES);

            while (remaining > 0)
            {
                buffer.clear();
                // Never read past the end of this chunk
                buffer.limit((int) Math.min(buffer.capacity(), remaining));

                int read = readChannel.read(buffer);
                // A read of -1 means the blob ended before the chunk did. This throws and counts
                // as a failed attempt.
                if (read < 0)
                {
                    throw new BlobStoreException(String.format("Unexpected EOF while reading blob '%s' at offset %d, wrote %d bytes this attempt (total: %d), expected %d more",
                                                               blobPath, absoluteFileOffset + bytesWrittenThisAttempt, bytesWrittenThisAttempt,
                                                               bytesAlreadyWritten + bytesWrittenThisAttempt, remaining));
                }

                buffer.flip();

                // A partial write would leave a hole in the file, so any difference between read
                // and written bytes fails the attempt.
                int written = dstChannel.write(buffer);

                if (written != read)
                {
                    throw new BlobStoreException(String.format("Write mismatch: read %d bytes but wrote %d bytes for chunk %s",
                                                               read, written, chunk.getChunkNumber()));
                }
                bytesWrittenThisAttempt += written;
                remaining -= written;
            }

            long totalBytesWritten = bytesAlreadyWritten + bytesWrittenThisAttempt;
            logger.debug("Chunk {} for path {} download attempt completed: wrote {} bytes this attempt (total: {} of {} bytes)",
                         chunk.getChunkNumber(), blobPath, bytesWrittenThisAttempt, totalBytesWritten, chunk.getLength());
            return totalBytesWritten;
        }
        finally
        {
            if (dstChannel != null)
            {
                // The channel is synced even when the attempt failed, so the bytes written so far
                // are flushed before it closes. A sync failure becomes an FSWriteError.
                sync(destination, dstChannel);
                FileUtils.closeQuietly(dstChannel);
            }
        }
    }

    private boolean isRetryableException(Exception e)
    {
        // Check for GCS throttling/rate limiting
        if (e instanceof StorageException)
        {
            StorageException se = (StorageException) e;
            int code = se.getCode();

            logger.debug("Caught StorageException with code {}", code);

            // REQUEST_TIMEOUT: 408, TOO_MANY_REQUESTS: 429, 5xx server errors are retryable
            if (code == 408 || code == 429 || code >= 500)
            {
                return true;
            }
        }

        // SSL errors and connection errors are retryable
        if (e instanceof SSLException || e instanceof SocketException || e instanceof SocketTimeoutException)
        {
            return true;
        }

        // The causal chain starts with e itself; a StorageException matches here only with a
        // retryable code.
        List<Throwable> causes = com.google.common.base.Throwables.getCausalChain(e);
        // Example: an IOException that wraps a SocketTimeoutException is retried through this
        // chain check.
        boolean causedByRetryableError = causes.stream().anyMatch(c -> c instanceof SSLException ||
                                                                       c instanceof SocketException ||
                                                                       c instanceof SocketTimeoutException ||
                                                                       // StorageException is covered above, but we also check here in case
                                                                       // it is wrapped as a cause of another exception.
                                                                       (c instanceof StorageException &&
                                                                        (((StorageException) c).getCode() == 408 ||
                                                                         ((StorageException) c).getCode() == 429 ||
                                                                         ((StorageException) c).getCode() >= 500)));

        if (causedByRetryableError)
        {
            return true;
        }

        logger.debug("The following exception was not eligible for retry", e);

        return false;
    }

    @Override
    protected long doDownloadBlob(BlobStorePath blobPath, Path path, long offset, long length) throws IOException
    {
        Blob blob = getBlob(blobPath);
        try (ReadChannel src = blob.reader())
        {
            src.seek(offset);
            // Reads length bytes from offset, and the superclass helper returns its result. The
            // reader is closed once it finishes.
            return writeToPath(src, path, length);
        }
        catch (StorageException e)
        {
            throw toBlobStoreException(e, String.format("Unable to download blob at path %s from offset %d and length %d", blobPath, offset, length));
        }
    }

    @Override
    protected Stream<BlobMetaData> doListBlobs(BlobStorePath basePath)
    {
        String directoryPath = basePath.toDirectoryString();

        Page<Blob> blobs;
        try
        {
            // With currentDirectory, only direct children come back, and deeper prefixes appear as
            // directory entries. These are removed by the second filter.
            blobs = storage.list(bucket,
                                 Storage.BlobListOption.currentDirectory(),
                                 Storage.BlobListOption.prefix(directoryPath));
        }
        catch (StorageException e)
        {
            throw toBlobStoreException(e, String.format("Unable to list blobs in base path %s", basePath));
        }

        return StreamSupport.stream(blobs.iterateAll().spliterator(), false)
                            .filter(b -> !directoryPath.equals(b.getName()))       // Filter out root folder
                            .filter(b -> !b.isDirectory())                         // Filter out all objects that ends with '/'
                            .map(b -> new BlobMetaData(BlobStorePath.fromString(b.getName()), blobSize(b)));
    }

    @Override
    protected List<BlobStorePath> doListDirectories(BlobStorePath basePath) throws IOException
    {
        Page<Blob> blobs;
        try
        {
            blobs = storage.list(bucket,
                    Storage.BlobListOption.currentDirectory(),
                    Storage.BlobListOption.prefix(basePath.toDirectoryString()));
        }
        catch (StorageException e)
        {
            throw toBlobStoreException(e, String.format("Unable to list directories in base path %s", basePath));
        }

        // Keeps only the prefix entries from a currentDirectory listing, that is, the direct
        // subdirectories.
        return StreamSupport.stream(blobs.iterateAll().spliterator(), false)
                .filter(BlobInfo::isDirectory)
                .map(b -> BlobStorePath.fromString(b.getName())).collect(Collectors.toList());
    }

    @Override
    public boolean validBlobName(String blobName)
    {
        Objects.requireNonNull(blobName);

        // Measures the UTF-8 encoded bytes of the name.
        return blobName.getBytes(StandardCharsets.UTF_8).length <= BLOB_NAME_MAX_LENGTH;
    }

    @Override
    public boolean directoryExists(BlobStorePath directoryPath)
    {
        // The root of the bucket is always considered to exist
        if (directoryPath.isRoot())
        {
            return true;
        }

        Page<Blob> blobs;
        try
        {
            blobs = storage.list(bucket,
                    Storage.BlobListOption.currentDirectory(),
                    Storage.BlobListOption.prefix(directoryPath.toDirectoryString()));
        }
        catch (StorageException e)
        {
            throw toBlobStoreException(e, String.format("Unable to list blobs in base path %s", directoryPath));
        }

        // Only the first page is checked. Any object or prefix under the directory means it
        // exists, and an empty prefix counts as missing.
        Iterator<Blob> iterator = blobs.getValues().iterator();

        return iterator.hasNext();
    }

    /**
     * Shuts down neither the executor nor the storage client.
     */
    @Override
    public void close()
    {

    }

    @Override
    public boolean isRemote()
    {
        return true;
    }

    private Blob getBlob(BlobStorePath blobPath)
    {
        try
        {
            // The client returns null for a missing object instead of throwing, and callers handle
            // that null.
            return storage.get(bucket, blobPath.toString());
        }
        catch (StorageException e)
        {
            throw toBlobStoreException(e, String.format("Unable to get the blob at path %s", blobPath));
        }
    }

    private long blobSize(Blob blob)
    {
        return blob.getSize() == null ?  0 : blob.getSize();
    }

    private NoSuchBlobException noSuchBlobException(String bucket, BlobStorePath path)
    {
        String message = String.format("Blob %s doesn't exist in bucket %s", path.toString(), bucket);
        return new NoSuchBlobException(message);
    }

    private BlobId getBlobId(BlobStorePath blobPath)
    {
        // No generation is set, so this id always names the current object.
        return BlobId.of(bucket, blobPath.toString());
    }

    private CompletableFuture<?> runAllAsyncWithEarlyCancellation(List<Runnable> runnables)
    {
        // Shared by all the tasks. The first task that throws sets it, and every task that starts
        // afterwards cancels its own future without running. Tasks that are already running are
        // not stopped.
        AtomicBoolean isCancelledFlag = new AtomicBoolean(false);
        List<CompletableFuture<?>> futures = new ArrayList<>(runnables.size());

        for (Runnable task: runnables)
        {
            CompletableFuture<?> completableFuture = new CompletableFuture<>();
            executorService.submit(() -> {
                try {
                    if (isCancelledFlag.get())
                    {
                        completableFuture.cancel(false);
                        return;
                    }
                    task.run();
                    completableFuture.complete(null);
                }
                catch (Throwable t) {
                    isCancelledFlag.set(true);
                    // The original throwable is kept on the future, so callers can unwrap it after
                    // join.
                    completableFuture.completeExceptionally(t);
                }
            });
            futures.add(completableFuture);
        }

        // The callers join this combined future and wrap any failure from it.
        return CompletableFutures.allOf(futures);
    }

    private void sync(Path destination, FileChannel dstChannel)
    {
        try
        {
            SyncUtil.forceAlways(dstChannel, false);
        }
        catch (IOException e)
        {
            throw new FSWriteError(e, destination.toFile());
        }
    }

    private static String generateRandomBase64Token(int byteLength)
    {
        // Eight random bytes encode to 11 URL-safe Base64 characters without padding. The token
        // never contains a slash, so it cannot add a level to the part's path.
        SecureRandom secureRandom = new SecureRandom();
        byte[] token = new byte[byteLength];
        secureRandom.nextBytes(token);

        return Base64.getUrlEncoder().withoutPadding().encodeToString(token);
    }

    private BlobStoreException toBlobStoreException(StorageException e, String errorMsg)
    {
        String documentationUrl = "https://cloud.google.com/storage/docs/json_api/v1/status-codes";

        // The message joins the caller's text, the named status code, the library message and the
        // GCS reason, and the original exception is kept as the cause.
        return new BlobStoreException(String.format("%s due to: [%s] %s (Google Cloud Storage reason: %s, please check %s for more details)",
                                                    errorMsg, getCodeName(e.getCode()), e.getMessage(), e.getReason(), documentationUrl), e);
    }

    private String getCodeName(int code)
    {
        // Maps GCS HTTP status codes to names for error messages. Any code not listed, for example
        // 504 or 0, gives "Unknown Code".
        switch (code)
        {
            case 302:
                return "Found";
            case 303:
                return "See Other";
            case 304:
                return "Not Modified";
            case 307:
                return "Temporary Redirect";
            case 308:
                return "Resume Incomplete";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            case 405:
                return "Method Not Allowed";
            case 408:
                return "Request Timeout";
            case 409:
                return "Conflict";
            case 410:
                return "Gone";
            case 411:
                return "Length Required";
            case 412:
                return "Precondition Failed";
            case 413:
                return "Payload Too Large";
            case 416:
                return "Requested Range Not Satisfiable";
            case 429:
                return "Too Many Requests";
            case 500:
                return "Internal Server Error";
            case 502:
                return "Bad Gateway";
            case 503:
                return "Service Unavailable";
        }
        return "Unknown Code";
    }
}
