/*
 * Builds the three AWS SDK clients as Spring beans: S3, the S3 URL presigner and Lambda. All three
 * read the same four properties. Each gets the region and a credentials provider from
 * credentials(), and an endpoint override when aws.endpoint is set. The two S3 beans also share
 * the path-style setting from s3Configuration.
 */
package com.cyralor.onerx.service.config;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.http.urlconnection.UrlConnectionHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.lambda.LambdaClient;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3Configuration;
import software.amazon.awssdk.services.s3.presigner.S3Presigner;

/**
 * The AWS clients the repositories and report components use. A blank {@code aws.endpoint} means
 * the AWS service itself; keys left blank fall back to the SDK's default credential chain.
 */
@Configuration
public class AwsConfig {

	/**
	 * The property value is passed to Region.of as it stands.
	 */
	@Value("${aws.region:ap-south-1}")
	private String region;

	@Value("${aws.endpoint:}")
	private String endpoint;

	@Value("${aws.access.key:}")
	private String accessKey;

	/**
	 * Read only when the access key is non-blank. A set access key with a blank secret still
	 * builds static credentials.
	 */
	@Value("${aws.secret.key:}")
	private String secretKey;

	/**
	 * Builds a new provider on every call, so each client holds its own instance.
	 */
	private AwsCredentialsProvider credentials() {
		return StringUtils.isBlank(accessKey) ? DefaultCredentialsProvider.create()
				: StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey));
	}

	/**
	 * Path-style addressing is on only when an endpoint override is set. Requests then go to
	 * endpoint/bucket/key instead of a bucket host name.
	 */
	private S3Configuration s3Configuration() {
		// A local endpoint serves buckets as the first path segment.
		return S3Configuration.builder().pathStyleAccessEnabled(StringUtils.isNotBlank(endpoint)).build();
	}

	@Bean
	public S3Client s3Client() {
		// S3 and Lambda both use the URL-connection HTTP client. The presigner is given none,
		// since it signs URLs rather than sending requests.
		software.amazon.awssdk.services.s3.S3ClientBuilder builder = S3Client.builder().httpClient(UrlConnectionHttpClient.create()).region(Region.of(region))
				.credentialsProvider(credentials()).serviceConfiguration(s3Configuration());
		if (StringUtils.isNotBlank(endpoint)) {
			builder.endpointOverride(URI.create(endpoint));
		}
		return builder.build();
	}

	@Bean
	public S3Presigner s3Presigner() {
		// The presigner uses the same region, credentials, path style and endpoint as s3Client, so
		// the URLs it signs point where that client reads and writes.
		S3Presigner.Builder builder = S3Presigner.builder().region(Region.of(region)).credentialsProvider(credentials())
				.serviceConfiguration(s3Configuration());
		if (StringUtils.isNotBlank(endpoint)) {
			builder.endpointOverride(URI.create(endpoint));
		}
		return builder.build();
	}

	@Bean
	public LambdaClient lambdaClient() {
		software.amazon.awssdk.services.lambda.LambdaClientBuilder builder = LambdaClient.builder()
				.httpClient(UrlConnectionHttpClient.create()).region(Region.of(region)).credentialsProvider(credentials());
		if (StringUtils.isNotBlank(endpoint)) {
			builder.endpointOverride(URI.create(endpoint));
		}
		return builder.build();
	}
}
