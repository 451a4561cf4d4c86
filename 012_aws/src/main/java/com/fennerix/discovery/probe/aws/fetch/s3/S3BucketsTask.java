/*
 * Walks every bucket the S3 client lists and, for each bucket whose location matches this task's
 * region, requests its objects and a fixed set of configuration responses. Each call for a bucket
 * goes through eh under a label. The results are not kept, and call returns null.
 */
package com.fennerix.discovery.probe.aws.fetch.s3;

import com.fennerix.discovery.probe.aws.client.S3;

import java.util.Objects;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.model.Bucket;
import software.amazon.awssdk.services.s3.model.GetBucketLocationResponse;

public class S3BucketsTask extends S3FetchTask<Object> {

    /**
     * Region whose id is compared with each bucket's location; buckets in other regions are
     * skipped.
     */
    private final Region region;

    public S3BucketsTask(S3 s3, Region region) {
        super(s3);
        this.region = region;
    }

    /**
     * A null or empty location constraint counts as us-east-1, so such a bucket matches only that
     * region id. A null response never matches.
     */
    public static boolean correctRegion(String regionId, GetBucketLocationResponse locationResponse) {
        if (locationResponse != null) {
            String bucketRegion = locationResponse.locationConstraintAsString();
            if (bucketRegion == null || bucketRegion.isEmpty()) {
                bucketRegion = "us-east-1";
            }
            return Objects.equals(regionId, bucketRegion);
        }
        return false;
    }

    @Override
    public Object call() throws Exception {
        for (Bucket bucket : s3.buckets()) {
            // The location lookup runs for every bucket, including ones that are then skipped. If
            // eh yields null here, correctRegion returns false and the bucket is passed over.
            GetBucketLocationResponse locationResponse = eh.response("Bucket Location",
                () -> s3.getBucketLocation(bucket.name()));
            if (correctRegion(region.id(), locationResponse)) {
                // exhaust drains the whole object listing; the list it returns is discarded.
                eh.iterator("Bucket Objects", () -> s3.listObjects(bucket.name())).exhaust();
                eh.response("Bucket ACL", () -> s3.getBucketAcl(bucket.name()));
                eh.response("Bucket Lifecycle", () -> s3.getBucketLifecycleConfiguration(bucket.name()));
                eh.response("Bucket Website", () -> s3.getBucketWebsite(bucket.name()));
                eh.response("Bucket Logging", () -> s3.getBucketLogging(bucket.name()));
                eh.response("Bucket Notification", () -> s3.getBucketNotificationConfiguration(bucket.name()));
                eh.response("Bucket Policy", () -> s3.getBucketPolicy(bucket.name()));
                eh.response("Bucket Tagging", () -> s3.getBucketTagging(bucket.name()));
                eh.response("Bucket Versioning", () -> s3.getBucketVersioning(bucket.name()));
                eh.response("Bucket CORS", () -> s3.getBucketCors(bucket.name()));
            }
        }

        // The calls are made only for their effects, so the Object type parameter carries no
        // value.
        return null;
    }
}
