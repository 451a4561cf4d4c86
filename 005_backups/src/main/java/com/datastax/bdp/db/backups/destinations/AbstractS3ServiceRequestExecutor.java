package com.datastax.bdp.db.backups.destinations;

import java.util.List;
import java.util.stream.Stream;

import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.CommonPrefix;
import software.amazon.awssdk.services.s3.model.ObjectIdentifier;
import software.amazon.awssdk.services.s3.model.S3Object;

/**
 * The abstract class for the executor of different types of requests to S3.
 */
abstract public class AbstractS3ServiceRequestExecutor
{
    protected final S3Client client;
    protected final String bucket;
    final int maxKeysPerPage;

    protected AbstractS3ServiceRequestExecutor(S3Client client, String bucket, int maxKeysPerPage)
    {
        this.client = client;
        this.bucket = bucket;
        this.maxKeysPerPage = maxKeysPerPage;
    }

    /**
     * A default implementation of a method that checks if anything exists in S3 under the given directory/prefix.
     *
     * @param contents          - List of S3Object's under given directory/prefix
     * @param commonPrefixes    - List of common prefixes
     * @param queryPrefix       - Given prefix which can or cannot be included in the keys/common prefixes listed above
     * @return                  Return true if either an object key whose first queryPrefix-length characters end
     *                          with "/" exists or there are any non-null common prefixes.
     */
    protected boolean checkIfThereAreAnyExactDirectoryMatchesOrNotNullCommonPrefixes(List<S3Object> contents,
                                                                                     List<CommonPrefix> commonPrefixes,
                                                                                     String queryPrefix)
    {
        // Every key must be at least as long as queryPrefix, or substring throws. Only the key's
        // first queryPrefix-length characters are tested. For example, with queryPrefix "backups/"
        // (8 chars), key "backups/x" gives "backups/" and matches; with queryPrefix "backups" (7
        // chars), the same key gives "backups" and does not.
        long numberOfS3ObjectsWithExactDirectoryMatch = contents.stream().
                                                                filter(s3Object -> s3Object.key().substring(0, queryPrefix.length()).
                                                                                                 endsWith("/")).
                                                                count();
        // Only non-null prefixes count, so a list holding nothing but null prefixes does not
        // signal a directory.
        long numberOfAllNotNullCommonPrefixes = commonPrefixes.stream().
                                                               filter(commonPrefix -> commonPrefix.prefix() != null).
                                                               count();

        // Either kind of match is enough. Empty contents and empty prefixes give false.
        return numberOfS3ObjectsWithExactDirectoryMatch > 0 || numberOfAllNotNullCommonPrefixes > 0;
    }

    /**
     * Fetches a list of non-null common prefixes(or directories) for the given path.
     *
     * @param path          The path whose name will be used for this request.
     * @return              A list of common prefixes for the given path.
     */
    public abstract List<CommonPrefix> getAllNotNullCommonPrefixesForPath(BlobStorePath path);

    /**
     * Fetches all keys under the given path.
     *
     * @param path          The path whose name will be used for this request.
     * @return              A list of all the keys under the given path.
     */
    public abstract List<ObjectIdentifier> getKeysForPath(BlobStorePath path);

    /**
     * Fetches the S3Objects in S3 under the given path.
     *
     * @param path          The path whose name will be used for this request.
     * @return              A stream of the S3Objects in S3 under the given path.
     */
    public abstract Stream<S3Object> getContentsStreamForPath(BlobStorePath path);

    /**
     * Checks if any file exists under the given directory(i.e. prefix).
     *
     * @param path          The path whose name will be used for this request.
     * @return              Whether this directory/prefix exists.
     */
    public abstract boolean checkIfDirectoryExists(BlobStorePath path);
}
