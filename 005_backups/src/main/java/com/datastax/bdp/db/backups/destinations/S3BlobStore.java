/*
 * Stores backup blobs in one S3 bucket, using each path's string form as the object key, and maps
 * every S3 failure to a BlobStoreException with a readable reason. Files written in chunks go
 * through a multipart upload: the upload is created, the parts are sent in parallel on a scheduler
 * built from the shared executor, and then the upload is completed or aborted. Single-object
 * writes and file downloads go through a transfer manager that runs on the async client. Listing,
 * directory checks and key collection for deletes go to a request executor chosen by the service
 * request policy. Callers must call close to release the transfer manager and both clients.
 */
package com.datastax.bdp.db.backups.destinations;

import com.google.common.collect.Lists;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.cassandra.utils.units.SizeUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.awscore.exception.AwsServiceException;
import software.amazon.awssdk.core.async.AsyncRequestBody;
import software.amazon.awssdk.core.exception.SdkClientException;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.S3AsyncClient;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.AbortMultipartUploadRequest;
import software.amazon.awssdk.services.s3.model.CommonPrefix;
import software.amazon.awssdk.services.s3.model.CompleteMultipartUploadRequest;
import software.amazon.awssdk.services.s3.model.CompletedMultipartUpload;
import software.amazon.awssdk.services.s3.model.CompletedPart;
import software.amazon.awssdk.services.s3.model.CreateMultipartUploadRequest;
import software.amazon.awssdk.services.s3.model.CreateMultipartUploadResponse;
import software.amazon.awssdk.services.s3.model.Delete;
import software.amazon.awssdk.services.s3.model.DeleteObjectRequest;
import software.amazon.awssdk.services.s3.model.DeleteObjectsRequest;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.HeadObjectRequest;
import software.amazon.awssdk.services.s3.model.HeadObjectResponse;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.model.ObjectIdentifier;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;
import software.amazon.awssdk.services.s3.model.S3Exception;
import software.amazon.awssdk.services.s3.model.S3Object;
import software.amazon.awssdk.services.s3.model.ServerSideEncryption;
import software.amazon.awssdk.services.s3.model.UploadPartRequest;
import software.amazon.awssdk.services.s3.model.UploadPartResponse;
import software.amazon.awssdk.transfer.s3.S3TransferManager;
import software.amazon.awssdk.transfer.s3.model.DownloadFileRequest;
import software.amazon.awssdk.transfer.s3.model.FileDownload;
import software.amazon.awssdk.transfer.s3.model.Upload;
import software.amazon.awssdk.transfer.s3.model.UploadRequest;

@FactoryClass(S3BlobStoreFactory.class)
public class S3BlobStore extends ChunkedBlobStoreWriter
{
    /**
     * The maximum length in bytes of blob names stored in S3. The maximum is actually 1024 UTF-8 encoded bytes. But
     * as we are using ASCII chars to construct the path, it can be safely limited to the examined number of max chars.
     */
    private static final int BLOB_NAME_MAX_LENGTH = 1024;

    /**
     * The maximum keys which can be deleted by a single delete request.
     */
    private static final int MAX_KEYS_PER_DELETION = 1000;
    /**
     * Page size given to the request executor when a constructor is not passed one.
     */
    private static final int DEFAULT_MAX_KEYS_PER_PAGE = 1000;

    /**
     * The minimal total size of a file in order to be uploaded in chunks using a multipart upload.
     */
    private static final long MIN_MULTIPART_TOTAL_FILE_SIZE_IN_BYTES = SizeUnit.MEGABYTES.toBytes(16);

    /**
     * The maximum number of parts in the S3 multipart upload. This is the S3 server limitation that S3 backend imposes.
     */
    private static final int MAX_MULTIPART_UPLOAD_PARTS = 10000;

    /**
     * A default content type which will be used when uploading an object.
     */
    private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    private static final Logger logger = LoggerFactory.getLogger(S3BlobStore.class);

    /**
     * Built over asyncClient and executorService in the constructor; used only for doWriteBlob and
     * both doDownloadBlob variants.
     */
    private final S3TransferManager transferManager;
    private final S3Client client;
    private final S3AsyncClient asyncClient;
    private final String bucket;
    private final S3DestinationSettings settings;
    /**
     * Wraps executorService, so the parallel multipart part uploads use the same thread pool as
     * the transfer manager.
     */
    private final Scheduler scheduler;
    private final ExecutorService executorService;
    /**
     * Does listing, directory-existence checks and key enumeration; its variant depends on
     * serviceRequestPolicy and maxKeysPerPage.
     */
    private final AbstractS3ServiceRequestExecutor serviceRequestExecutor;
    public final S3ServiceRequestPolicy serviceRequestPolicy;

    S3BlobStore(String name, S3Client client, S3AsyncClient asyncClient, S3DestinationSettings settings, ExecutorService executorService)
    {
        // Defaults to the V2_TO_V1_FALLBACK request policy and the default page size of 1000.
        this(name, client, asyncClient, settings, executorService, S3ServiceRequestPolicy.V2_TO_V1_FALLBACK);
    }

    S3BlobStore(String name, S3Client client, S3AsyncClient asyncClient, S3DestinationSettings settings, ExecutorService executorService, S3ServiceRequestPolicy serviceRequestPolicy)
    {
        this(name, client, asyncClient, settings, executorService, serviceRequestPolicy, DEFAULT_MAX_KEYS_PER_PAGE);
    }

    /**
     * The store keeps the given clients and closes them in close, so a client passed here must not
     * be shared with code that outlives this store.
     */
    S3BlobStore(String name, S3Client client, S3AsyncClient asyncClient, S3DestinationSettings settings, ExecutorService executorService, S3ServiceRequestPolicy serviceRequestPolicy, int maxKeysPerPage)
    {
        super(name);

        this.client = client;
        this.asyncClient = asyncClient;
        // The transfer manager gets the same executor as the scheduler below, so transfers and
        // part uploads compete for one pool.
        transferManager = S3TransferManager.builder().s3Client(asyncClient).executor(executorService).build();
        bucket = settings.getBucket();
        this.settings = settings;
        scheduler = Schedulers.from(executorService);
        this.executorService = executorService;
        this.serviceRequestExecutor = S3ServiceRequestsExecutorFactory.createS3ServiceRequestExecutor(client,
                                                                                                      bucket,
                                                                                                      maxKeysPerPage,
                                                                                                      serviceRequestPolicy);
        this.serviceRequestPolicy = serviceRequestPolicy;
    }

    /**
     * sourcePath is used only in the error messages; the upload itself reads bytes from each
     * chunk's own input stream.
     */
    public void writeFileInChunks(BlobStorePath remoteDestPath, Path sourcePath, long totalSize, Collection<FileChunk> fileChunks)
    {
        try
        {
            writeBlobUsingMultipart(remoteDestPath, fileChunks);
        }
        catch (AwsServiceException e)
        {
            throw handleServiceException(e, String.format("Unable to upload file '%s' to '%s'", sourcePath, remoteDestPath));
        }
        catch (SdkClientException e)
        {
            throw handleClientException(e, String.format("Unable to upload file '%s' to '%s'", sourcePath, remoteDestPath));
        }
    }

    /**
     * Writes a file to the cloud using multipart upload.
     *
     * @param destinationPath the file destination path
     * @param fileChunks the file chunks to upload
     */
    private void writeBlobUsingMultipart(BlobStorePath destinationPath, Collection<FileChunk> fileChunks)
    {
        String key = getKey(destinationPath);
        // The ACL, storage class and optional encryption are fixed when the upload is created; the
        // parts inherit them and do not repeat them.
        CreateMultipartUploadRequest.Builder requestBuilder = CreateMultipartUploadRequest.builder()
                                                                                          .bucket(bucket)
                                                                                          .key(key)
                                                                                          .contentType(APPLICATION_OCTET_STREAM)
                                                                                          .acl(settings.cannedACL)
                                                                                          .storageClass(settings.storageClass);
        if (settings.serverSideEncryption)
            requestBuilder.serverSideEncryption(ServerSideEncryption.AES256);

        CreateMultipartUploadRequest request = requestBuilder.build();
        // The returned upload id ties every part, the final complete call and any abort to this
        // one upload.
        CreateMultipartUploadResponse result = client.createMultipartUpload(request);
        String uploadId = result.uploadId();
        List<Single<CompletedPart>> uploadPartTasks = new ArrayList<>(fileChunks.size());
        for (FileChunk fileChunk : fileChunks)
        {
            // fromCallable is lazy, so no part is sent until merge subscribes; subscribeOn puts
            // each part on an executor thread, so parts upload in parallel.
            Single<CompletedPart> uploadPartTask = Single.fromCallable(() -> uploadPart(fileChunk, key, uploadId))
                                                         .subscribeOn(scheduler);
            uploadPartTasks.add(uploadPartTask);
        }

        // merge subscribes to all part tasks at once. On the first failure, doOnError aborts the
        // upload so stored parts are dropped, and blockingGet rethrows the error on the calling
        // thread. Unchecked SDK exceptions reach the catches in writeFileInChunks as they are;
        // RxJava wraps checked ones, such as an IOException from a chunk stream, in a
        // RuntimeException.
        List<CompletedPart> uploadedParts = Single.merge(uploadPartTasks)
                                                  .doOnError(t -> abortMultipartUpload(bucket, key, uploadId))
                                                  .toList()
                                                  .subscribeOn(scheduler)
                                                  .blockingGet();
        CompleteMultipartUploadRequest req = CompleteMultipartUploadRequest.builder()
                                                                           .bucket(bucket)
                                                                           .key(key)
                                                                           .uploadId(uploadId)
                                                                           .multipartUpload(CompletedMultipartUpload.builder()
                                                                                                                    .parts(uploadedParts)
                                                                                                                    .build())
                                                                           .build();
        // The object only becomes visible in the bucket after this call joins the listed parts by
        // number and eTag.
        client.completeMultipartUpload(req);
    }

    /**
     * S3 accepts at most 10000 parts per multipart upload; this value is reported as the chunk
     * limit.
     */
    int maxChunks()
    {
        return MAX_MULTIPART_UPLOAD_PARTS;
    }

    /**
     * Reports 16 MB, as computed by SizeUnit, as the smallest total file size for a chunked
     * upload.
     */
    public long minFileSizeForChunkedUpload()
    {
        return MIN_MULTIPART_TOTAL_FILE_SIZE_IN_BYTES;
    }

    /**
     * Uploads a given file chunk to the S3.
     *
     * @param fileChunk a given file chunk
     * @param key an S3 file key
     * @param uploadId a multipart upload id
     *
     * @return a completed part sent to S3
     */
    private CompletedPart uploadPart(FileChunk fileChunk, String key, String uploadId) throws Exception
    {
        // try-with-resources closes the chunk's stream whether the part upload succeeds or throws.
        try (InputStream inputStream = fileChunk.getInputStream())
        {
            UploadPartRequest uploadPartRequest = UploadPartRequest.builder()
                                                                   .bucket(bucket)
                                                                   .key(key)
                                                                   .uploadId(uploadId)
                                                                   .partNumber(fileChunk.getChunkNumber())
                                                                   .build();

            // The SDK sends exactly getLength bytes from the stream, so the chunk's length must
            // match the data its stream supplies.
            RequestBody requestBody = RequestBody.fromInputStream(inputStream, fileChunk.getLength());
            UploadPartResponse uploadPartResult = client.uploadPart(uploadPartRequest, requestBody);

            // The complete request needs only the part number and the eTag that S3 returned for
            // that part.
            return CompletedPart.builder()
                                .partNumber(fileChunk.getChunkNumber())
                                .eTag(uploadPartResult.eTag())
                                .build();
        }
    }

    /**
     * Tries to abort a multipart upload. Any aborting problems will be logged not to block further processing.
     *
     * @param bucket a bucket name
     * @param key a blob's key
     * @param uploadId a multipart upload id
     */
    private void abortMultipartUpload(String bucket, String key, String uploadId)
    {
        // Abort failures are logged and swallowed, so the original part-upload error is still the
        // one that blockingGet rethrows.
        try
        {
            AbortMultipartUploadRequest abortRequest = AbortMultipartUploadRequest.builder()
                                                                                  .bucket(bucket)
                                                                                  .key(key)
                                                                                  .uploadId(uploadId)
                                                                                  .build();
            client.abortMultipartUpload(abortRequest);
        }
        catch (Exception e)
        {
            logger.error("Error while aborting AWS S3 multipart upload. Some parts might need to be removed manually", e);
        }
    }

    /**
     * Counts the UTF-8 bytes of the name, as S3 limits keys in bytes. A null name throws
     * NullPointerException.
     */
    public boolean validBlobName(String blobName)
    {
        // For example, a 1024-character ASCII name is 1024 bytes and passes, while a name of 600
        // two-byte characters is 1200 bytes and fails.
        Objects.requireNonNull(blobName);
        return blobName.getBytes(StandardCharsets.UTF_8).length <= BLOB_NAME_MAX_LENGTH;
    }

    S3DestinationSettings getSettings()
    {
        return settings;
    }

    @Override
    public void close()
    {
        // The transfer manager is closed first because it runs over asyncClient.
        transferManager.close();
        client.close();
        asyncClient.close();
    }

    /**
     * Not supposed to delete a blob, but the whole subdirectory instead.
     */
    protected void doDelete(BlobStorePath path)
    {
        try
        {
            // The exception mapping here covers both the key listing and the batched deletes in
            // performDelete.
            performDelete(path);
        }
        catch (AwsServiceException e)
        {
            throw handleServiceException(e, String.format("Unable to delete '%s'", path.toString()));
        }
        catch (SdkClientException e)
        {
            throw handleClientException(e, String.format("Unable to delete '%s'", path.toString()));
        }
    }

    public boolean directoryExists(BlobStorePath path)
    {
        // This call does no exception mapping, so S3 errors from the executor reach the caller as
        // SDK exceptions.
        return serviceRequestExecutor.checkIfDirectoryExists(path);
    }

    @Override
    public boolean isRemote()
    {
        return true;
    }

    private void performDelete(BlobStorePath path) throws S3Exception
    {
        // Collects every key under the path through the request executor; a path with no keys
        // sends no delete request.
        List<ObjectIdentifier> keysToDelete = serviceRequestExecutor.getKeysForPath(path);
        if (keysToDelete.isEmpty())
        {
            return;
        }
        // DeleteObjects accepts at most 1000 keys, so the keys go in batches one after another.
        // For example, 2500 keys give requests of 1000, 1000 and 500 keys. If a later batch
        // throws, the earlier batches stay deleted.
        Lists.partition(keysToDelete, MAX_KEYS_PER_DELETION).forEach(batch -> deleteRangeOfKeys(batch, 0, batch.size()));
    }

    /**
     * Deletes the half-open range [lowerBound, upperBound) of the list; here it is always called
     * with the whole batch.
     */
    private void deleteRangeOfKeys(List<ObjectIdentifier> keys, int lowerBound, int upperBound)
    {
        Delete delete = Delete.builder()
                              .objects(keys.subList(lowerBound, upperBound))
                              .build();

        DeleteObjectsRequest deleteObjectsRequest = DeleteObjectsRequest.builder()
                                                                        .bucket(bucket)
                                                                        .delete(delete)
                                                                        .build();
        client.deleteObjects(deleteObjectsRequest);
    }

    protected boolean doBlobExists(BlobStorePath path)
    {
        try
        {
            HeadObjectRequest request = HeadObjectRequest.builder()
                                                         .bucket(bucket)
                                                         .key(getKey(path))
                                                         .build();
            // headObject throws NoSuchKeyException for a missing key. That catch must come before
            // the AwsServiceException catch, because NoSuchKeyException is a subclass and would
            // otherwise be reported as an error.
            client.headObject(request);
            return true;
        }
        catch (NoSuchKeyException e)
        {
            return false;
        }
        catch (AwsServiceException e)
        {
            throw handleServiceException(e, String.format("Unable to check if '%s' exists", path));
        }
        catch (SdkClientException e)
        {
            throw handleClientException(e, String.format("Unable to check if '%s' exists", path));
        }
    }

    protected BlobMetaData doGetBlobMetadata(BlobStorePath path)
    {
        try
        {
            HeadObjectRequest request = HeadObjectRequest.builder()
                                                         .bucket(bucket)
                                                         .key(getKey(path))
                                                         .build();
            HeadObjectResponse response = client.headObject(request);
            // The size reported is the object's content length from the HEAD response; no body is
            // fetched.
            return new BlobMetaData(path, response.contentLength());
        }
        catch (NoSuchKeyException e)
        {
            // A missing blob gives null rather than an exception, so callers must check for null.
            return null;
        }
        catch (AwsServiceException e)
        {
            throw handleServiceException(e, String.format("Unable to get '%s' metadata", path));
        }
        catch (SdkClientException e)
        {
            throw handleClientException(e, String.format("Unable to get '%s' metadata", path));
        }
    }

    protected InputStream doReadBlob(BlobStorePath path)
    {
        try
        {
            GetObjectRequest request = GetObjectRequest.builder()
                                                       .bucket(bucket)
                                                       .key(getKey(path))
                                                       .build();
            // The returned stream holds an open HTTP response; the caller must close it to free
            // the connection.
            return client.getObject(request);
        }
        catch (AwsServiceException e)
        {
            throw handleServiceException(e, String.format("Unable to read '%s' blob", path));
        }
        catch (SdkClientException e)
        {
            throw handleClientException(e, String.format("Unable to read '%s' blob", path));
        }
    }

    protected InputStream doReadBlob(BlobStorePath path, long offset) throws IOException
    {
        try
        {
            // The open-ended range "bytes=offset-" reads from offset to the end. For example,
            // offset 100 on a 1000-byte object returns bytes 100 to 999.
            GetObjectRequest request = GetObjectRequest.builder()
                                                       .bucket(bucket)
                                                       .key(getKey(path))
                                                       .range("bytes=" + offset + "-")
                                                       .build();
            return client.getObject(request);
        }
        catch (AwsServiceException e)
        {
            if (isInvalidOffsetError(e))
            {
                // Cover the case of invalid offset. This is the case the requested position is outside the size
                // of an object - in this case here an empty input stream will be returned.
                return BlobStoreUtils.emptyInputStream();
            }
            throw handleServiceException(e, String.format("Unable to read '%s' blob", path));
        }
        catch (SdkClientException e)
        {
            throw handleClientException(e, String.format("Unable to read '%s' blob", path));
        }
    }

    /**
     * The single-request write goes through the transfer manager and blocks until it finishes. The
     * nested try lets the inner catch unwrap a CompletionException so the SDK cause reaches the
     * outer catches and is mapped like a direct failure.
     */
    protected void doWriteBlob(BlobStorePath path, InputStream input, long length)
    {
        try
        {
            try
            {
                // The ACL, storage class and encryption match those set in
                // writeBlobUsingMultipart, so small and chunked files are stored alike. length is
                // sent as Content-Length and must equal the bytes the stream supplies.
                PutObjectRequest.Builder requestBuilder = PutObjectRequest.builder()
                                                                          .bucket(bucket)
                                                                          .key(getKey(path))
                                                                          .contentType(APPLICATION_OCTET_STREAM)
                                                                          .acl(settings.cannedACL)
                                                                          .storageClass(settings.storageClass)
                                                                          .contentLength(length);
                if (settings.serverSideEncryption)
                    requestBuilder.serverSideEncryption(ServerSideEncryption.AES256);

                PutObjectRequest request = requestBuilder.build();

                // The input stream is read on executorService threads, not on the calling thread.
                AsyncRequestBody requestBody = AsyncRequestBody.fromInputStream(input, length, executorService);
                Upload upload = transferManager.upload(UploadRequest.builder()
                                                                    .putObjectRequest(request)
                                                                    .requestBody(requestBody)
                                                                    .build());

                // join wraps any failure in a CompletionException, which is handled just below.
                upload.completionFuture().join();
            }
            catch (CompletionException e)
            {
                // Causes other than the two SDK types become a generic BlobStoreException with no
                // cause attached.
                rethrowCauseInCompletionError(e.getCause());
            }
        }
        catch (AwsServiceException e)
        {
            throw handleServiceException(e, String.format("Unable to write '%s' blob", path));
        }
        catch (SdkClientException e)
        {
            throw handleClientException(e, String.format("Unable to write '%s' blob", path));
        }
    }

    protected void doDeleteBlob(BlobStorePath path)
    {
        try
        {
            DeleteObjectRequest request = DeleteObjectRequest.builder()
                                                             .bucket(bucket)
                                                             .key(getKey(path))
                                                             .build();
            client.deleteObject(request);
        }
        catch (AwsServiceException e)
        {
            throw handleServiceException(e, String.format("Unable to delete '%s'", path));
        }
        catch (SdkClientException e)
        {
            throw handleClientException(e, String.format("Unable to delete '%s'", path));
        }
    }

    protected Stream<BlobMetaData> doListBlobs(BlobStorePath basePath)
    {
        try
        {
            // Each listed S3Object is turned into a BlobMetaData holding its key as a path and its
            // size.
            return serviceRequestExecutor.getContentsStreamForPath(basePath).map(this::toBlobMetadata);
        }
        catch (AwsServiceException e)
        {
            throw handleServiceException(e, String.format("Unable to list blobs from '%s'", basePath));
        }
        catch (SdkClientException e)
        {
            throw handleClientException(e, String.format("Unable to list blobs from '%s'", basePath));
        }
    }

    private BlobMetaData toBlobMetadata(S3Object summary)
    {
        // Rebuilds the path from the object key, the reverse of getKey.
        return new BlobMetaData(BlobStorePath.fromString(summary.key()), summary.size());
    }

    protected List<BlobStorePath> doListDirectories(BlobStorePath path)
    {
        try
        {
            return performListDirectories(path);
        }
        catch (AwsServiceException e)
        {
            throw handleServiceException(e, String.format("Unable to list directories in '%s'", path));
        }
        catch (SdkClientException e)
        {
            throw handleClientException(e, String.format("Unable to list directories in '%s'", path));
        }
    }

    private List<BlobStorePath> performListDirectories(BlobStorePath basePath) throws S3Exception
    {
        // Each common prefix returned for the base path becomes one directory path.
        List<CommonPrefix> notNullCommonPrefixes = serviceRequestExecutor.getAllNotNullCommonPrefixesForPath(basePath);
        return notNullCommonPrefixes.stream()
                                    .map(CommonPrefix::prefix)
                                    .map(BlobStorePath::fromString)
                                    .collect(Collectors.toList());
    }

    protected void doDownloadBlob(BlobStorePath path, Path destination)
    {
        try
        {
            try
            {
                GetObjectRequest request = GetObjectRequest.builder()
                                                           .bucket(bucket)
                                                           .key(getKey(path))
                                                           .build();
                // The transfer manager writes the whole object to destination; join makes this
                // method block until the file is complete.
                DownloadFileRequest downloadRequest = DownloadFileRequest.builder()
                                                                         .getObjectRequest(request)
                                                                         .destination(destination)
                                                                         .build();

                FileDownload download = transferManager.downloadFile(downloadRequest);
                download.completionFuture().join();
            }
            catch (CompletionException e)
            {
                rethrowCauseInCompletionError(e.getCause());
            }
        }
        catch (AwsServiceException e)
        {
            throw handleServiceException(e, String.format("Unable to download '%s' blob", path));
        }
        catch (SdkClientException e)
        {
            throw handleClientException(e, String.format("Unable to download '%s' blob", path));
        }
    }

    protected long doDownloadBlob(BlobStorePath path, Path destination, long offset, long length) throws IOException
    {
        try
        {
            try
            {
                GetObjectRequest request = GetObjectRequest.builder()
                                                           .bucket(bucket)
                                                           .key(getKey(path))
                                                           .range("bytes=" + offset + "-" + (offset + length - 1))
                                                           .build();

                DownloadFileRequest downloadRequest = DownloadFileRequest.builder()
                                                                         .getObjectRequest(request)
                                                                         .destination(destination)
                                                                         .build();

                FileDownload download = transferManager.downloadFile(downloadRequest);
                download.completionFuture().join();
                // After join, the progress snapshot gives the final count. This can be less than
                // length when the range runs past the object's end. For example, offset 900 and
                // length 200 on a 1000-byte object return 100.
                return download.progress().snapshot().transferredBytes();
            }
            catch (CompletionException e)
            {
                rethrowCauseInCompletionError(e.getCause());
            }
        }
        catch (AwsServiceException e)
        {
            if (isInvalidOffsetError(e))
            {
                // Cover the case of invalid offset. This is the case the requested position is outside the size
                // of an object - in this case here 0 will be returned, the caller will decide if this is an
                // error or not.
                return 0L;
            }
            throw handleServiceException(e, String.format("Unable to download '%s' blob", path));
        }
        catch (SdkClientException e)
        {
            throw handleClientException(e, String.format("Unable to download '%s' blob", path));
        }
        // This line is reached only by the compiler's reckoning: rethrowCauseInCompletionError
        // always throws, but it is declared void, so a return is still needed.
        return 0L;
    }

    /**
     * Returns a key used in the S3 requests for a given path.
     *
     * @param path a blob store path
     * @return a key in the S3 format
     */
    private String getKey(BlobStorePath path)
    {
        // The path's string form is the key as it is, so a path must render as a valid key of at
        // most 1024 bytes; see validBlobName.
        return path.toString();
    }

    /**
     * Checks whether a given exception should be handled as responding with 416 HTTP status codes. If it's the case,
     * it is important not to confuse them with other 4xx codes what is done in {@link S3BlobStore#handleServiceException}.
     *
     * @param e an aws service exception
     * @return true if the exception should be handled as responding with 416 HTTP status codes, otherwise false.
     */
    private boolean isInvalidOffsetError(AwsServiceException e)
    {
        return e.statusCode() == 416;
    }

    /**
     * A 4xx status gets a reason from handleClientError and keeps e as the cause; any other
     * status, such as a 5xx, gets the server-side message with no cause. For example, a 403 with
     * code AccessDenied on a delete gives "Unable to delete 'p' due to 'Invalid credentials'". A
     * 416 reaches this method only from callers that do not check isInvalidOffsetError.
     */
    private BlobStoreException handleServiceException(AwsServiceException e, String message)
    {
        int statusCode = e.statusCode();
        if (statusCode >= 400 && statusCode < 500)
        {
            return new BlobStoreException(String.format("%s due to '%s'", message, handleClientError(e)), e);
        }
        return new BlobStoreException(String.format("%s due to problems on server side", message));
    }

    private String handleClientError(AwsServiceException exception)
    {
        String errorCode = exception.awsErrorDetails().errorCode();
        switch (errorCode)
        {
            // All six of these codes are reported with the same credentials message.
            case "AccessDenied":
            case "AccountProblem":
            case "ExpiredToken":
            case "InvalidSecurity":
            case "InvalidToken":
            case "NotSignedUp":
                return "Invalid credentials";
            case "InvalidAccessKeyId":
                return "AccessKey doesn't exist";
            case "SignatureDoesNotMatch":
                return "Invalid secret for the given access key";
            case "InvalidRequest":
                String errorMessage = exception.awsErrorDetails().errorMessage();
                // InvalidRequest is polymorphic if the message contains any of transfer keywords we should fail with this message
                // or with default one otherwise
                if (errorMessage != null && errorMessage.contains("Transfer"))
                {
                    return errorMessage;
                }
                return "an error on the client side, please check your settings";
            default:
                // Unrecognized codes are logged with the exception so the details are kept, while
                // the caller gets only the generic text.
                logger.error("S3 client error {}", exception);
                return "an error on the client side, please check your settings";
        }
    }

    private BlobStoreException handleClientException(SdkClientException e, String message)
    {
        // SdkClientException covers failures where no response came from S3, such as network
        // errors, so the message speaks of contact rather than of a status.
        return new BlobStoreException(String.format("%s due to service could not be contacted for a response", message), e);
    }

    /**
     * Always throws. The SDK types are rethrown as they are, so the caller's catches can map them
     * with the right status or message.
     */
    private void rethrowCauseInCompletionError(Throwable cause) throws AwsServiceException, SdkClientException, BlobStoreException
    {
        if (cause instanceof AwsServiceException)
            throw (AwsServiceException) cause;

        if (cause instanceof SdkClientException)
            throw (SdkClientException) cause;

        throw new BlobStoreException("Error of unknown type occurred");
    }
}
