/*
 * Runs each listing operation through ListObjectsV2 first and repeats it with the V1 listing
 * executor when S3 answers with HTTP 501. Both delegates share this object's client, bucket and
 * page size. Any other S3 error is rethrown unchanged, so the fallback applies only to servers
 * that reject the V2 call. The streaming operation forces its first page inside the try block,
 * because its pages are otherwise fetched only after the method has returned.
 */
package com.datastax.bdp.db.backups.destinations;

import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.CommonPrefix;
import software.amazon.awssdk.services.s3.model.ObjectIdentifier;
import software.amazon.awssdk.services.s3.model.S3Exception;
import software.amazon.awssdk.services.s3.model.S3Object;

public class S3ServiceV2ToV1FallbackRequestsExecutor extends AbstractS3ServiceRequestExecutor
{
    /**
     * HTTP 501 Not Implemented is the one status that triggers the V1 retry.
     */
    private static final int NOT_IMPLEMENTED_HTTP_STATUS_CODE = 501;

    private final S3ServiceV1RequestsExecutor v1RequestsExecutor;
    private final S3ServiceV2RequestsExecutor v2RequestsExecutor;

    public S3ServiceV2ToV1FallbackRequestsExecutor(S3Client client, String bucket, int maxKeysPerPage)
    {
        super(client, bucket, maxKeysPerPage);

        this.v1RequestsExecutor = new S3ServiceV1RequestsExecutor(client, bucket, maxKeysPerPage);
        this.v2RequestsExecutor = new S3ServiceV2RequestsExecutor(client, bucket, maxKeysPerPage);
    }


    @Override
    public List<CommonPrefix> getAllNotNullCommonPrefixesForPath(BlobStorePath path)
    {
        try
        {
            // The V2 list is fully collected inside the try block, so a 501 on any page restarts
            // the whole listing with V1.
            return v2RequestsExecutor.getAllNotNullCommonPrefixesForPath(path);
        }
        catch (S3Exception e)
        {
            if (e.statusCode() == NOT_IMPLEMENTED_HTTP_STATUS_CODE)
                return v1RequestsExecutor.getAllNotNullCommonPrefixesForPath(path);
            else
                throw e;
        }
    }

    @Override
    public List<ObjectIdentifier> getKeysForPath(BlobStorePath path)
    {
        try
        {
            return v2RequestsExecutor.getKeysForPath(path);
        }
        catch (S3Exception e)
        {
            if (e.statusCode() == NOT_IMPLEMENTED_HTTP_STATUS_CODE)
                return v1RequestsExecutor.getKeysForPath(path);
            else
                throw e;
        }
    }

    @Override
    public Stream<S3Object> getContentsStreamForPath(BlobStorePath path)
    {
        try
        {
            Stream<S3Object> v2Stream = v2RequestsExecutor.getContentsStreamForPath(path);
            // A stream can be consumed only once, so its iterator is taken and rewrapped into a
            // new stream below.
            Iterator<S3Object> v2Iterator = v2Stream.iterator();
            // Pull the first page here so that a 501 is raised inside this try.
            v2Iterator.hasNext();
            // A 501 from a later page, raised after this method returns, reaches the consumer
            // without falling back; onClose still closes the original V2 stream.
            return StreamSupport.stream(Spliterators.spliteratorUnknownSize(v2Iterator, Spliterator.ORDERED), false)
                                .onClose(v2Stream::close);
        }
        catch (S3Exception e)
        {
            if (e.statusCode() == NOT_IMPLEMENTED_HTTP_STATUS_CODE)
                return v1RequestsExecutor.getContentsStreamForPath(path);
            else
                throw e;
        }
    }

    @Override
    public boolean checkIfDirectoryExists(BlobStorePath path)
    {
        // Root is answered here so no request, and hence no fallback, is attempted.
        if (path.isRoot())
            return true;

        try
        {
            return v2RequestsExecutor.checkIfDirectoryExists(path);
        }
        catch (S3Exception e)
        {
            if (e.statusCode() == NOT_IMPLEMENTED_HTTP_STATUS_CODE)
                return v1RequestsExecutor.checkIfDirectoryExists(path);
            else
                throw e;
        }
    }
}
