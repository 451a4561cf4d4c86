/*
 * Wraps S3 access for a default bucket and a CDN bucket, both set from configuration. Reads and
 * JSON writes go straight through the injected S3Client. File uploads take two steps: S3Presigner
 * makes a presigned PUT URL, and OkHttp then sends the bytes to that URL over HTTP. Presigned GET
 * URLs are issued only after a HEAD request confirms the key exists. Every presigned URL lives for
 * the configured number of minutes.
 */
package com.cyralor.onerx.service.repository;

import java.io.IOException;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Repository;

import software.amazon.awssdk.core.ResponseBytes;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.GetObjectResponse;
import software.amazon.awssdk.services.s3.model.HeadObjectRequest;
import software.amazon.awssdk.services.s3.model.HeadObjectResponse;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;
import software.amazon.awssdk.services.s3.presigner.S3Presigner;
import software.amazon.awssdk.services.s3.presigner.model.GetObjectPresignRequest;
import software.amazon.awssdk.services.s3.presigner.model.PresignedGetObjectRequest;
import software.amazon.awssdk.services.s3.presigner.model.PresignedPutObjectRequest;
import software.amazon.awssdk.services.s3.presigner.model.PutObjectPresignRequest;

@Repository("s3Repository")
public class S3Repository {
  private static final Logger log = LogManager.getLogger(S3Repository.class);
  public static final String BEAN_NAME = "s3Repository";
  public static final String CDN = "cdn";
  public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

  /**
   * Caps the whole getObjectAsBytes call in getBytesObject, including any SDK retries, at 20
   * seconds.
   */
  private static final Duration STRING_READ_TIMEOUT = Duration.ofSeconds(20);

  @Value("${aws.bucket.name}")
  private String bucketName;

  /**
   * Lifetime in minutes of every presigned GET and PUT URL made here; 60 when the property is
   * unset.
   */
  @Value("${aws.presigned.s3.url.duration.minutes:60}")
  private int duration;

  /**
   * Target of uploadCdnFiletoS3, and the fallback when uploadFiletoS3 or
   * generateGetPresignedUrlForBucket get a null or blank bucket.
   */
  @Value("${aws.cdn.bucket.name}")
  private String cdnBucketName;

  @Autowired private S3Client s3Client;

  @Autowired private S3Presigner s3Presigner;

  @Autowired public OkHttpClient okHttpClient;

  /**
   * Presigns a GET on the default bucket; returns null when the key is absent.
   */
  public String generateGetPresignedUrl(final String bucketKey) {

    return generateGetPresignedUrl(bucketName, bucketKey);
  }

  public String generateGetPresignedUrl(final String bucket, final String bucketKey) {

    // Checking first means a caller gets null rather than a signed URL for a key that is not
    // there; the check costs one HEAD round trip per call.
    if (!isBucketKeyExist(bucket, bucketKey)) {
      return null;
    }

    GetObjectRequest getObjectRequest =
        GetObjectRequest.builder().bucket(bucket).key(bucketKey).build();

    GetObjectPresignRequest presignRequest =
        GetObjectPresignRequest.builder()
            .signatureDuration(Duration.ofMinutes(duration))
            .getObjectRequest(getObjectRequest)
            .build();

    PresignedGetObjectRequest presignedRequest = s3Presigner.presignGetObject(presignRequest);
    return presignedRequest.url().toString();
  }

  public boolean isBucketKeyExist(final String bucketKey) {

    return isBucketKeyExist(bucketName, bucketKey);
  }

  /**
   * Any failure of the HEAD call yields false, not just a missing key, so access or network errors
   * are also logged and reported as not found.
   */
  public boolean isBucketKeyExist(final String bucket, final String bucketKey) {
    try {
      HeadObjectRequest headObjectRequest =
          HeadObjectRequest.builder().bucket(bucket).key(bucketKey).build();

      HeadObjectResponse headResponse = s3Client.headObject(headObjectRequest);

      log.debug("Bucket key found. {}", headResponse.hasMetadata());
      return true;
    } catch (Exception e) {
      log.error("Object key not found {}", bucketKey);
      return false;
    }
  }

  public String generatePutPresignedUrl(final String key) {
    return getPresignedPutUrl(key, bucketName);
  }

  /**
   * Overwrites any object already at the key in the default bucket; the SDK encodes the string as
   * UTF-8.
   */
  public void putJsonObject(final String key, final String json) {

    s3Client.putObject(
        PutObjectRequest.builder()
            .bucket(bucketName)
            .key(key)
            .contentType("application/json")
            .build(),
        RequestBody.fromString(json));
  }

  /**
   * Stores a JSON body that has already been gzipped, marking it with a gzip Content-Encoding.
   */
  public void putGzipJsonObject(final String key, final byte[] gzippedJson) {

    s3Client.putObject(
        PutObjectRequest.builder()
            .bucket(bucketName)
            .key(key)
            .contentType("application/json")
            .contentEncoding("gzip")
            .build(),
        RequestBody.fromBytes(gzippedJson));
  }

  /**
   * Returns the object's bytes from the default bucket, or null when the key does not exist; other
   * S3 errors and the 20-second timeout propagate to the caller.
   */
  public byte[] getBytesObject(final String key) {
    try {
      ResponseBytes<GetObjectResponse> object =
          s3Client.getObjectAsBytes(
              GetObjectRequest.builder()
                  .bucket(bucketName)
                  .key(key)
                  .overrideConfiguration(o -> o.apiCallTimeout(STRING_READ_TIMEOUT))
                  .build());
      return object.asByteArray();
    } catch (NoSuchKeyException e) {
      log.debug("No object at key {}", key);
      return null;
    }
  }

  /**
   * The bucketName parameter shadows the field, so each caller chooses the bucket. The signed
   * request carries only bucket and key.
   */
  private String getPresignedPutUrl(final String key, final String bucketName) {
    log.info("Generating pre signed url for bucket {} and key {}", bucketName, key);
    PutObjectRequest.Builder putObjectRequestBuilder =
        PutObjectRequest.builder().bucket(bucketName).key(key);

    PutObjectRequest putObjectRequest = putObjectRequestBuilder.build();

    PutObjectPresignRequest presignRequest =
        PutObjectPresignRequest.builder()
            .signatureDuration(Duration.ofMinutes(duration))
            .putObjectRequest(putObjectRequest)
            .build();

    PresignedPutObjectRequest presignedRequest = s3Presigner.presignPutObject(presignRequest);
    return presignedRequest.url().toString();
  }

  public void uploadCdnFiletoS3(final byte[] payload, final String key) throws IOException {
    uploadCdnFiletoS3(payload, key, DEFAULT_CONTENT_TYPE);
  }

  public void uploadCdnFiletoS3(
      final byte[] payload, final String key, final String contentType) throws IOException {
    log.info(
        "Uploading file to S3. cdnBucketName {}, key {}, contentType {}",
        cdnBucketName,
        key,
        contentType);
    // The prefix is joined with no separator: key "/logo.png" becomes "cdn/logo.png", while
    // "logo.png" becomes "cdnlogo.png".
    uploadToS3(payload, CDN + key, contentType, cdnBucketName);
  }

  public void uploadFiletoS3(
      final byte[] payload, final String key, final String contentType, final String bucket)
      throws IOException {
    // A bucket of "  media " is trimmed to "media"; null, empty or all-space input falls back to
    // the CDN bucket. Unlike the CDN upload, no key prefix is added.
    String targetBucket = (bucket == null || bucket.trim().isEmpty()) ? cdnBucketName : bucket.trim();
    uploadToS3(payload, key, contentType, targetBucket);
  }

  /**
   * Uploads by presigning a PUT for the bucket and key and then sending the payload to that URL
   * with OkHttp, instead of calling S3Client.putObject.
   */
  private void uploadToS3(
      final byte[] payload, final String key, final String contentType, final String bucket)
      throws IOException {
    log.info("Uploading file to S3. bucket {}, key {}, contentType {}", bucket, key, contentType);

    String url;
    try {
      url = getPresignedPutUrl(key, bucket);
    } catch (Exception e) {
      log.error("error while generating presigned Url", e);
      // Rethrown unchanged after logging; no HTTP call is made when presigning fails.
      throw e;
    }
    okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse(contentType), payload);
    Request request = new Request.Builder().url(url).method(HttpMethod.PUT.name(), body).build();

    // try-with-resources closes the response. A non-2xx status becomes an IOException, which the
    // catch below logs and rethrows in the same way as transport errors.
    try (Response response = okHttpClient.newCall(request).execute()) {
      if (response.isSuccessful()) {
        log.info("File uploaded successfully to bucket {}", bucket);
      } else {
        throw new IOException("Upload to S3 failed with status " + response.code());
      }
    } catch (IOException e) {
      log.error("error while uploading file to S3", e);
      throw e;
    }
  }

  /**
   * Uses the same blank-bucket fallback as uploadFiletoS3, and still returns null if the key is
   * missing in the chosen bucket.
   */
  public String generateGetPresignedUrlForBucket(final String bucket, final String key) {
    String targetBucket = (bucket == null || bucket.trim().isEmpty()) ? cdnBucketName : bucket.trim();
    return generateGetPresignedUrl(targetBucket, key);
  }
}
