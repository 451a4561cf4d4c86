/*
 * Maps a configured S3ServiceRequestPolicy to the executor that issues list requests under that
 * policy, passing client, bucket and page size through unchanged.
 */
package com.datastax.bdp.db.backups.destinations;

import org.apache.cassandra.exceptions.ConfigurationException;

import software.amazon.awssdk.services.s3.S3Client;

public class S3ServiceRequestsExecutorFactory
{
    public static AbstractS3ServiceRequestExecutor createS3ServiceRequestExecutor(S3Client client, String bucket, int maxKeysPerPage, S3ServiceRequestPolicy serviceRequestPolicy)
    {
        switch (serviceRequestPolicy)
        {
            case V1 : return new S3ServiceV1RequestsExecutor(client, bucket, maxKeysPerPage);
            case V2 : return new S3ServiceV2RequestsExecutor(client, bucket, maxKeysPerPage);
            case V2_TO_V1_FALLBACK: return new S3ServiceV2ToV1FallbackRequestsExecutor(client, bucket, maxKeysPerPage);
            // Reached only by an enum constant without a case here; a null policy fails earlier
            // with NullPointerException from the switch.
            default: throw new ConfigurationException("Unknown serviceRequestPolicy [" + serviceRequestPolicy + "], cannot create S3ServiceRequestsExecutor");
        }
    }

}
