/*
 * Wraps an SDK S3 client so callers can list buckets, read each bucket's configuration and walk a
 * bucket's objects page by page. Each getter builds a request naming only the bucket and returns
 * the SDK response unchanged; any exception from the SDK reaches the caller. listObjects gives
 * ResultIterator three functions: one that picks the next marker from a page, one that fetches a
 * page for a marker, and one that takes a page's objects. Every page request is a copy of one base
 * request with only the marker changed.
 */
package com.fennerix.discovery.probe.aws.client;

import com.fennerix.discovery.probe.aws.iterator.ResultIterator;

import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.Bucket;
import software.amazon.awssdk.services.s3.model.GetBucketAclRequest;
import software.amazon.awssdk.services.s3.model.GetBucketAclResponse;
import software.amazon.awssdk.services.s3.model.GetBucketCorsRequest;
import software.amazon.awssdk.services.s3.model.GetBucketCorsResponse;
import software.amazon.awssdk.services.s3.model.GetBucketLifecycleConfigurationRequest;
import software.amazon.awssdk.services.s3.model.GetBucketLifecycleConfigurationResponse;
import software.amazon.awssdk.services.s3.model.GetBucketLocationRequest;
import software.amazon.awssdk.services.s3.model.GetBucketLocationResponse;
import software.amazon.awssdk.services.s3.model.GetBucketLoggingRequest;
import software.amazon.awssdk.services.s3.model.GetBucketLoggingResponse;
import software.amazon.awssdk.services.s3.model.GetBucketNotificationConfigurationRequest;
import software.amazon.awssdk.services.s3.model.GetBucketNotificationConfigurationResponse;
import software.amazon.awssdk.services.s3.model.GetBucketPolicyRequest;
import software.amazon.awssdk.services.s3.model.GetBucketPolicyResponse;
import software.amazon.awssdk.services.s3.model.GetBucketTaggingRequest;
import software.amazon.awssdk.services.s3.model.GetBucketTaggingResponse;
import software.amazon.awssdk.services.s3.model.GetBucketVersioningRequest;
import software.amazon.awssdk.services.s3.model.GetBucketVersioningResponse;
import software.amazon.awssdk.services.s3.model.GetBucketWebsiteRequest;
import software.amazon.awssdk.services.s3.model.GetBucketWebsiteResponse;
import software.amazon.awssdk.services.s3.model.ListObjectsRequest;
import software.amazon.awssdk.services.s3.model.ListObjectsResponse;
import software.amazon.awssdk.services.s3.model.S3Object;

public class S3 extends AWSClient {
	private final S3Client s3;

	public S3(S3Client s3) {
		this.s3 = s3;
	}
	
	@Override
	public void testAccess() {
		// The result is discarded, so the call matters only for any exception the SDK throws when
		// the client cannot list buckets.
		s3.listBuckets();
	}
	
	public List<Bucket> buckets() {
		// One listBuckets call, with no paging of its own.
		return s3.listBuckets().buckets();
	}
	
	public GetBucketAclResponse getBucketAcl(String bucket) {
		return s3.getBucketAcl(GetBucketAclRequest.builder().bucket(bucket).build());
	}
	
	public GetBucketCorsResponse getBucketCors(String bucket) {
		return s3.getBucketCors(GetBucketCorsRequest.builder().bucket(bucket).build());
	}

	public GetBucketLifecycleConfigurationResponse getBucketLifecycleConfiguration(String bucket) {
		return s3.getBucketLifecycleConfiguration(GetBucketLifecycleConfigurationRequest.builder().bucket(bucket).build());
	}
	
	public GetBucketLocationResponse getBucketLocation(String bucket) {
		return s3.getBucketLocation(GetBucketLocationRequest.builder().bucket(bucket).build());
	}

	public GetBucketLoggingResponse getBucketLogging(String bucket) {
		return s3.getBucketLogging(GetBucketLoggingRequest.builder().bucket(bucket).build());
	}
	
	public GetBucketNotificationConfigurationResponse getBucketNotificationConfiguration(String bucket) {
		return s3.getBucketNotificationConfiguration(GetBucketNotificationConfigurationRequest.builder().bucket(bucket).build());
	}

	public GetBucketPolicyResponse getBucketPolicy(String bucket) {
		return s3.getBucketPolicy(GetBucketPolicyRequest.builder().bucket(bucket).build());
	}

	public GetBucketTaggingResponse getBucketTagging(String bucket) {
		return s3.getBucketTagging(GetBucketTaggingRequest.builder().bucket(bucket).build());
	}
	
	public GetBucketVersioningResponse getBucketVersioning(String bucket) {
		return s3.getBucketVersioning(GetBucketVersioningRequest.builder().bucket(bucket).build());
	}

	public GetBucketWebsiteResponse getBucketWebsite(String bucket) {
		return s3.getBucketWebsite(GetBucketWebsiteRequest.builder().bucket(bucket).build());
	}
	
	/**
	 * Objects are fetched lazily as ResultIterator asks for pages, so an SDK failure can surface
	 * during iteration rather than here.
	 */
	public Iterator<S3Object> listObjects(String bucket) {
		// Without a next marker the key of the last returned object is used
		Function<ListObjectsResponse, String> markerFunction = response -> {
			// nextMarker can be null even on a truncated page, so a null here does not yet mean
			// the listing is done.
			String marker = response.isTruncated() ? response.nextMarker() : null;
			// The fallback also applies to an untruncated page, so a null marker comes only from a
			// page with no objects. Example: a truncated page without nextMarker whose last key is
			// "a/0999" yields "a/0999", and the next request starts after that key.
			if (marker == null && response.contents() != null && !response.contents().isEmpty()) {
				marker = response.contents().get(response.contents().size() - 1).key();
			}
			return marker;
		};
		// Built once and reused; toBuilder() copies it for each page, so each page request keeps
		// the bucket and differs only in its marker.
		ListObjectsRequest request = ListObjectsRequest.builder().bucket(bucket).build(); 
		return new ResultIterator<>(
				r -> markerFunction.apply(r),
				s -> s3.listObjects(request.toBuilder().marker(s).build()),
				r -> r.contents()
		);
	}
	
}
