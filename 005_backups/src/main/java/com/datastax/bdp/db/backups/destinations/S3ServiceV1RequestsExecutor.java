/*
 * Lists a bucket through the S3 ListObjects v1 call, paging with markers, to answer the executor
 * queries: common prefixes under a directory, all keys beneath it, its direct objects, and whether
 * it exists. Most queries send '/' as delimiter so results stop at one level; getKeysForPath omits
 * it to reach every key under the prefix. All pages are fetched into a list before any result is
 * streamed.
 */
package com.datastax.bdp.db.backups.destinations;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.CommonPrefix;
import software.amazon.awssdk.services.s3.model.ListObjectsRequest;
import software.amazon.awssdk.services.s3.model.ListObjectsResponse;
import software.amazon.awssdk.services.s3.model.ObjectIdentifier;
import software.amazon.awssdk.services.s3.model.S3Object;

/**
 * Implementation of the blob storage requests based on the v1 ListObjects API of S3.
 * See also {@link S3ServiceV2ToV1FallbackRequestsExecutor}.
 */
public class S3ServiceV1RequestsExecutor extends AbstractS3ServiceRequestExecutor
{
    public S3ServiceV1RequestsExecutor(S3Client client, String bucket, int maxKeysPerPage)
    {
        super(client, bucket, maxKeysPerPage);
    }

    @Override
    public List<CommonPrefix> getAllNotNullCommonPrefixesForPath(BlobStorePath path)
    {
        ListObjectsRequest listObjectsRequest = buildListObjectsRequestV1(path);
        // Collects common prefixes across every page and drops null ones.
        List<ListObjectsResponse> listObjectsResponses = createListObjectsPaginator(listObjectsRequest);
        return listObjectsResponses.stream()
                                   .flatMap(response -> response.commonPrefixes().stream())
                                   .filter(commonPrefix -> commonPrefix.prefix() != null)
                                   .collect(Collectors.toList());
    }

    @Override
    public List<ObjectIdentifier> getKeysForPath(BlobStorePath path)
    {
        // No delimiter, so nested keys are included: prefix 'a/' yields both 'a/x' and 'a/b/y'.
        ListObjectsRequest listObjectsRequest = buildListObjectsRequestV1(path, null);
        return objectSummariesStream(listObjectsRequest)
               .map( s -> ObjectIdentifier.builder().key(s.key()).build())
               .collect(Collectors.toList());
    }

    @Override
    public Stream<S3Object> getContentsStreamForPath(BlobStorePath path)
    {
        // With the '/' delimiter only objects directly under the directory come back; deeper ones
        // fold into common prefixes.
        ListObjectsRequest listObjectsRequest = buildListObjectsRequestV1(path);
        return objectSummariesStream(listObjectsRequest);
    }

    @Override
    public boolean checkIfDirectoryExists(BlobStorePath path)
    {
        // The bucket root always counts as existing, with no request sent.
        if (path.isRoot())
            return true;

        ListObjectsRequest listObjectsRequest = buildListObjectsRequestV1(path);
        // Only the first page is fetched; the inherited check decides from its contents, common
        // prefixes and prefix.
        ListObjectsResponse listObjectsResponse = this.client.listObjects(listObjectsRequest);
        return checkIfThereAreAnyExactDirectoryMatchesOrNotNullCommonPrefixes(listObjectsResponse.contents(), listObjectsResponse.commonPrefixes(), listObjectsResponse.prefix());
    }

    private ListObjectsRequest buildListObjectsRequestV1(BlobStorePath path, String delimiter)
    {
        // The prefix comes from path.toDirectoryString; a null delimiter leaves the delimiter
        // unset, so the listing is not grouped by level.
        return ListObjectsRequest.builder()
                                 .maxKeys(maxKeysPerPage)
                                 .bucket(bucket)
                                 .prefix(path.toDirectoryString())
                                 .delimiter(delimiter).build();
    }

    private ListObjectsRequest buildListObjectsRequestV1(BlobStorePath path)
    {
        return buildListObjectsRequestV1(path, "/");
    }

    private Stream<S3Object> objectSummariesStream(ListObjectsRequest listObjectsRequest) {
        List<ListObjectsResponse> responses = createListObjectsPaginator(listObjectsRequest);
        return responses.stream()
                        .flatMap(response -> response.contents().stream());
    }

    /**
     * Fetches every page eagerly, copying the base request and adding a marker each time, so
     * memory grows with the listing size.
     */
    private List<ListObjectsResponse> createListObjectsPaginator(ListObjectsRequest listObjectsRequest)
    {
        List<ListObjectsResponse> listObjectsResponses = new ArrayList<>();
        String marker = null;
        do {
            ListObjectsRequest.Builder markedRequestBuilder = listObjectsRequest.toBuilder();
            if (marker != null)
                markedRequestBuilder.marker(marker);

            ListObjectsResponse listObjectsResponse = client.listObjects(markedRequestBuilder.build());
            listObjectsResponses.add(listObjectsResponse);
            // Example: a truncated page without a delimiter that ends at key 'a/b/y' carries no
            // nextMarker, so the next request starts after 'a/b/y'; the loop ends on the first
            // page that is not truncated, or that has neither a marker nor contents.
            marker = listObjectsResponse.nextMarker();
            // Without a delimiter no next marker is returned; a truncated page continues after its last key
            if (marker == null && Boolean.TRUE.equals(listObjectsResponse.isTruncated()) && !listObjectsResponse.contents().isEmpty())
                marker = listObjectsResponse.contents().get(listObjectsResponse.contents().size() - 1).key();
        } while (marker != null);

        return listObjectsResponses;
    }

}
