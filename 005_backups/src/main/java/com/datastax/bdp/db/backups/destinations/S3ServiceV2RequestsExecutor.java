/*
 * Lists objects and directory-like prefixes in one S3 bucket through the ListObjectsV2 API of the
 * AWS SDK v2 client. Every request is built from the path's directory string as prefix, plus the
 * bucket and page size held by the base class. Most operations pass "/" as delimiter, so they
 * return direct children and group deeper keys into common prefixes. Key listing omits the
 * delimiter to reach every nested key. Multi-page results come from the SDK paginator, while the
 * directory check issues a single request and hands its parts to a shared base-class check.
 */
package com.datastax.bdp.db.backups.destinations;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.CommonPrefix;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Request;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Response;
import software.amazon.awssdk.services.s3.model.ObjectIdentifier;
import software.amazon.awssdk.services.s3.model.S3Object;
import software.amazon.awssdk.services.s3.paginators.ListObjectsV2Iterable;

public class S3ServiceV2RequestsExecutor extends AbstractS3ServiceRequestExecutor
{
    public S3ServiceV2RequestsExecutor(S3Client client, String bucket, int maxKeysPerPage)
    {
        super(client, bucket, maxKeysPerPage);
    }

    @Override
    public List<CommonPrefix> getAllNotNullCommonPrefixesForPath(BlobStorePath path)
    {
        ListObjectsV2Request listObjectsV2Request = buildListObjectsRequestV2(path);
        // The paginator follows continuation tokens on its own, so results beyond maxKeysPerPage
        // are still returned; collecting below fetches every page before returning.
        ListObjectsV2Iterable listObjectsV2Responses = client.listObjectsV2Paginator(listObjectsV2Request);

        // Prefixes whose value is null are dropped, so callers can use each entry's prefix
        // directly.
        return listObjectsV2Responses.commonPrefixes().stream()
                                     .filter(commonPrefix -> commonPrefix.prefix() != null)
                                     .collect(Collectors.toList());
    }

    @Override
    public List<ObjectIdentifier> getKeysForPath(BlobStorePath path)
    {
        // A null delimiter returns every key under the prefix at any depth, not just direct
        // children.
        ListObjectsV2Request listObjectsV2Request = buildListObjectsRequestV2(path, null);

        // Each listed object becomes an identifier that carries only its key.
        return objectSummariesStreamV2(listObjectsV2Request).map(s -> ObjectIdentifier.builder().key(s.key()).build())
                                                            .collect(Collectors.toList());

    }

    @Override
    public Stream<S3Object> getContentsStreamForPath(BlobStorePath path)
    {
        ListObjectsV2Request listObjectsV2Request = buildListObjectsRequestV2(path);
        // The returned stream is lazy: pages are requested while it is consumed, so S3 errors
        // surface during iteration rather than in this call.
        return objectSummariesStreamV2(listObjectsV2Request);
    }

    @Override
    public boolean checkIfDirectoryExists(BlobStorePath path)
    {
        // The bucket root always counts as existing, and no request is sent for it.
        if (path.isRoot())
            return true;

        ListObjectsV2Request listObjectsV2Request = buildListObjectsRequestV2(path);

        // Only the first page, of up to maxKeysPerPage entries, is examined; the prefix echoed
        // back by the server is passed along with its contents and common prefixes.
        ListObjectsV2Response listObjectsV2Response = client.listObjectsV2(listObjectsV2Request);
        return checkIfThereAreAnyExactDirectoryMatchesOrNotNullCommonPrefixes(listObjectsV2Response.contents(),
                                                                              listObjectsV2Response.commonPrefixes(),
                                                                              listObjectsV2Response.prefix());
    }

    /**
     * A null delimiter lists every object under the prefix, including those in subdirectories.
     */
    private ListObjectsV2Request buildListObjectsRequestV2(BlobStorePath path, String delimiter)
    {
        return ListObjectsV2Request.builder()
                                   .maxKeys(maxKeysPerPage)
                                   .bucket(bucket)
                                   .prefix(path.toDirectoryString())
                                   .delimiter(delimiter)
                                   .build();
    }

    private ListObjectsV2Request buildListObjectsRequestV2(BlobStorePath path)
    {
        // The "/" delimiter makes S3 report deeper keys as common prefixes, one per immediate
        // subdirectory.
        return buildListObjectsRequestV2(path, "/");
    }

    private Stream<S3Object> objectSummariesStreamV2(ListObjectsV2Request listObjectsV2Request)
    {
        ListObjectsV2Iterable responses = client.listObjectsV2Paginator(listObjectsV2Request);
        return responses.contents().stream();

    }
}
