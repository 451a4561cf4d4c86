/*
 * Turns a string map of backup destination settings into typed S3 configuration and builds S3
 * clients from it. validate first rejects unknown keys, then checks each declared setting's value,
 * then checks settings that depend on each other. fromMap reads the same declared settings into
 * the constructor, which maps the storage class and ACL strings to SDK enums. getS3Client and
 * getS3AsyncClient share the region, credentials, retry and signer helpers and differ in their
 * HTTP client and in multipart uploads. Credentials are static when both keys are set; otherwise
 * they come from a provider chain that may assume a role through STS web identity.
 */
package com.datastax.bdp.db.backups.destinations;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.utils.ByteBufferUtil;
import org.apache.cassandra.utils.FBUtilities;
import org.apache.cassandra.utils.UnmodifiableArrayList;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProviderChain;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.auth.signer.AwsS3V4Signer;
import software.amazon.awssdk.core.SdkSystemSetting;
import software.amazon.awssdk.core.client.config.ClientOverrideConfiguration;
import software.amazon.awssdk.core.client.config.SdkAdvancedClientOption;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.http.crt.AwsCrtAsyncHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.retries.StandardRetryStrategy;
import software.amazon.awssdk.services.s3.S3AsyncClient;
import software.amazon.awssdk.services.s3.S3AsyncClientBuilder;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;
import software.amazon.awssdk.services.s3.S3Configuration;
import software.amazon.awssdk.services.s3.model.ObjectCannedACL;
import software.amazon.awssdk.services.s3.model.StorageClass;
import software.amazon.awssdk.services.sts.StsClient;
import software.amazon.awssdk.services.sts.StsClientBuilder;
import software.amazon.awssdk.services.sts.auth.StsAssumeRoleWithWebIdentityCredentialsProvider;
import software.amazon.awssdk.services.sts.model.AssumeRoleWithWebIdentityRequest;

/**
 * Holds one destination's parsed settings; every field is set by the constructor and read by the
 * client-building methods.
 */
public class S3DestinationSettings
{

    /**
     * getRegionOrDefault returns this only when no region is given but a custom endpoint is.
     */
    private static final Region DEFAULT_REGION = Region.US_EAST_1; // The default "global" region

    /**
     * Public and mutable so tests can switch it off; it is read each time a client is built, so a
     * change affects only clients built afterwards.
     */
    @VisibleForTesting
    public static boolean enableChecksumValidationForTests = true;

    /**
     * Each Setting pairs a key with its parsing and checks; storage_class, canned_acl and
     * service_request_policy also take a method reference, defined below, that gets the raw string
     * and throws ConfigurationException on a bad value.
     */
    static final Setting<String> BUCKET = Setting.string("bucket", true);
    /**
     * validateDependencies makes region required when no endpoint is set and rejects it when one
     * is.
     */
    private static final Setting<String> REGION = Setting.string("region", false); // Can be null if custom endpoint is provided
    private static final Setting<String> ACCESS_KEY = Setting.string("access_key", false);
    private static final Setting<String> SECRET_KEY = Setting.string("secret_key", false);
    private static final Setting<Integer> DEFAULT_SOCKET_TIMEOUT = Setting.integer("default_socket_timeout", 50_000, 0);
    private static final Setting<Integer> MAX_ERROR_RETRY = Setting.integer("max_error_retry", 3, 0);
    private static final Setting<Boolean> SERVER_SIDE_ENCRYPTION = Setting.bool("server_side_encryption", false);
    private static final Setting<Boolean> ACCELERATED_MODE_ENABLED = Setting.bool("accelerated_mode_enabled", false);
    private static final Setting<String> STORAGE_CLASS = Setting.string("storage_class", false, S3DestinationSettings::validateStorageClass);
    private static final Setting<String> CANNED_ACL = Setting.string("canned_acl", false, S3DestinationSettings::validateCannedACL);
    private static final Setting<String> ENDPOINT = Setting.string("endpoint", false); // Custom endpoint for third-party stores
    private static final Setting<String> SESSION_TOKEN = Setting.string("session_token", false);
    private static final Setting<Integer> DEFAULT_MAX_CONCURRENCY_FOR_ASYNC = Setting.integer("default_max_concurrency_for_async", 50, 1);
    private static final Setting<String> SERVICE_REQUEST_POLICY = Setting.string("service_request_policy", true, S3DestinationSettings::validateServiceRequestPolicy);
    private static final Setting<Integer> MAX_KEYS_PER_PAGE_IN_BLOB_STORE = Setting.integer("max_keys_per_page_in_blob_store", 1000, 1);

    /**
     * Drives both validate, which checks every entry, and validKeys; a setting declared above but
     * left out of this list would be reported as unknown.
     */
    private static final List<Setting<?>> settingList = UnmodifiableArrayList.of(BUCKET, REGION, ACCESS_KEY, SECRET_KEY, DEFAULT_SOCKET_TIMEOUT,
                                                                                 MAX_ERROR_RETRY, SERVER_SIDE_ENCRYPTION, ACCELERATED_MODE_ENABLED, STORAGE_CLASS,
                                                                                 CANNED_ACL, ENDPOINT, SESSION_TOKEN, DEFAULT_MAX_CONCURRENCY_FOR_ASYNC,
                                                                                 SERVICE_REQUEST_POLICY, MAX_KEYS_PER_PAGE_IN_BLOB_STORE);

    /**
     * Built once from settingList; keys are matched exactly, so a key in different case counts as
     * unknown.
     */
    private static final Set<String>    validKeys    = settingList.stream().map(Setting::getKey).collect(Collectors.toSet());

    final String                 bucket;
    final String                 region;
    final String                 accessKey;
    final String                 secretKey;
    final int                    defaultSocketTimeout;
    final boolean                serverSideEncryption;
    final StorageClass           storageClass;
    final ObjectCannedACL        cannedACL;
    final String                 endpoint;
    /**
     * Kept as bytes and decoded to a UTF-8 string only when credentials are built; null means no
     * session token.
     */
    final ByteBuffer             sessionTokenBytes;
    final boolean                acceleratedModeEnabled;
    final int                    maxRetries;
    final int                    defaultMaxConcurrencyInAsync;
    final S3ServiceRequestPolicy serviceRequestPolicy;
    int    maxKeysPerPageInBlobStore;

    /**
     * fromValue maps the string to the SDK enum; both null and UNKNOWN_TO_SDK_VERSION are
     * rejected, so only ACL values this SDK knows pass.
     */
    public static void validateCannedACL(String cannedACLStr)
    {
        ObjectCannedACL objectCannedACL = ObjectCannedACL.fromValue(cannedACLStr);
        if (objectCannedACL == null || objectCannedACL.equals(ObjectCannedACL.UNKNOWN_TO_SDK_VERSION))
            throw new ConfigurationException(String.format("Invalid value '%s' for attribute %s", cannedACLStr, CANNED_ACL.getKey()));
    }

    /**
     * Same check as validateCannedACL, against the SDK's StorageClass values.
     */
    public static void validateStorageClass(String storageClassStr)
    {
        StorageClass storageClass = StorageClass.fromValue(storageClassStr);
        if (storageClass == null || storageClass.equals(StorageClass.UNKNOWN_TO_SDK_VERSION))
            throw new ConfigurationException(String.format("Invalid value '%s' for attribute %s", storageClassStr, STORAGE_CLASS.getKey()));
    }

    /**
     * Accepts any casing of V1, V2 or V2_TO_V1_FALLBACK, so 'v2' passes; the
     * IllegalArgumentException from valueOf is rethrown as ConfigurationException with the cause
     * kept.
     */
    public static void validateServiceRequestPolicy(String serviceRequestPolicyStr)
    {
        try
        {
            S3ServiceRequestPolicy.fromCaseInsensitiveString(serviceRequestPolicyStr);
        }
        catch (IllegalArgumentException e)
        {
            throw new ConfigurationException(String.format("Invalid value '%s' for attribute '%s'", serviceRequestPolicyStr, SERVICE_REQUEST_POLICY.getKey()), e);
        }
    }

    /**
     * Validate the given destination settings; returns the unknown ones, if any.
     */
    public static Map<String, String> validate(Map<String, String> rawSettings)
    {
        // Check for unknown keys
        Map<String, String> invalidSettings = Maps.filterKeys(rawSettings, key -> !validKeys.contains(key));
        // Unknown keys short-circuit: they are returned before any value is checked, so a map with
        // both an unknown key and a bad value reports only the unknown key. The returned map is a
        // live filtered view of rawSettings, not a copy.
        if (!invalidSettings.isEmpty())
            return invalidSettings;

        // Check each setting's value
        for (Setting<?> setting : settingList)
            setting.validate(rawSettings);

        // Runs after the per-setting checks, so it sees values that each passed on their own; a
        // violation throws ConfigurationException instead of being returned.
        validateDependencies(rawSettings);

        // An empty result means every key is known and no check threw.
        return Collections.emptyMap();
    }

    private static void validateDependencies(Map<String, String> rawSettings)
    {
        // Both or neither: access_key alone or secret_key alone throws, while neither leaves
        // getCredentialsProvider to use the provider chain.
        if (ACCESS_KEY.isPresent(rawSettings) != SECRET_KEY.isPresent(rawSettings))
            throw new ConfigurationException("access_key and secret_key are both required");

        // With a custom endpoint, accelerated_mode_enabled and region must both be absent;
        // getRegionOrDefault then falls back to DEFAULT_REGION.
        if (ENDPOINT.isPresent(rawSettings))
        {
            if (ACCELERATED_MODE_ENABLED.isPresent(rawSettings))
                throw new ConfigurationException("S3 accelerated mode is not supported using custom endpoints");
            if (REGION.isPresent(rawSettings))
                throw new ConfigurationException("S3 region specification is not supported using custom endpoints");
        }
        else
        {
            // Without an endpoint the region is mandatory, which keeps getRegionOrDefault from
            // reaching its IllegalStateException for validated settings.
            if (!REGION.isPresent(rawSettings))
                throw new ConfigurationException(String.format("Attribute '%s' is required for this store", REGION.getKey()));
        }
    }

    /**
     * validate is not called here, so the map should already have passed it; each value is read
     * through the same Setting objects that validate checks.
     */
    public static S3DestinationSettings fromMap(Map<String, String> settings)
    {
        return new S3DestinationSettings(BUCKET.getValue(settings), REGION.getValue(settings),
                                         ACCESS_KEY.getValue(settings), SECRET_KEY.getValue(settings),
                                         DEFAULT_SOCKET_TIMEOUT.getValue(settings),
                                         SERVER_SIDE_ENCRYPTION.getValue(settings), STORAGE_CLASS.getValue(settings),
                                         CANNED_ACL.getValue(settings), ENDPOINT.getValue(settings),
                                         SESSION_TOKEN.getValue(settings) != null ? ByteBufferUtil.bytes(SESSION_TOKEN.getValue(settings)) : null,
                                         ACCELERATED_MODE_ENABLED.getValue(settings), MAX_ERROR_RETRY.getValue(settings),
                                         DEFAULT_MAX_CONCURRENCY_FOR_ASYNC.getValue(settings), S3ServiceRequestPolicy.fromCaseInsensitiveString(SERVICE_REQUEST_POLICY.getValue(settings)),
                                         MAX_KEYS_PER_PAGE_IN_BLOB_STORE.getValue(settings));
    }


    /**
     * Storage class and ACL strings are turned into SDK enums here, defaulting to STANDARD and
     * PRIVATE when null; every other value is stored as given.
     */
    public S3DestinationSettings(String bucket, String region, String accessKey, String secretKey, int defaultSocketTimeout, boolean serverSideEncryption, String storageClass, String cannedACL, String endpoint, ByteBuffer sessionTokenBytes, boolean acceleratedModeEnabled, int maxRetries, int defaultMaxConcurrencyInAsync, S3ServiceRequestPolicy serviceRequestPolicy, int maxKeysPerPageInBlobStore)
    {
        this.bucket = bucket;
        this.region = region;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.defaultSocketTimeout = defaultSocketTimeout;
        this.serverSideEncryption = serverSideEncryption;
        this.storageClass = getStorageClass(storageClass);
        this.cannedACL = getCannedAcl(cannedACL);
        this.endpoint = endpoint;
        this.sessionTokenBytes = sessionTokenBytes;
        this.acceleratedModeEnabled = acceleratedModeEnabled;
        this.maxRetries = maxRetries;
        this.defaultMaxConcurrencyInAsync = defaultMaxConcurrencyInAsync;
        this.serviceRequestPolicy = serviceRequestPolicy;
        this.maxKeysPerPageInBlobStore = maxKeysPerPageInBlobStore;
    }


    private ObjectCannedACL getCannedAcl(String cannedACL)
    {
        if (cannedACL == null)
            return ObjectCannedACL.PRIVATE;

        try
        {
            return ObjectCannedACL.fromValue(cannedACL);
        }
        catch(IllegalArgumentException e)
        {
            throw new IllegalArgumentException("Unknown cannedACL value " + cannedACL);
        }
    }

    private StorageClass getStorageClass(String storageClass)
    {
        if (storageClass == null)
            return StorageClass.STANDARD;

        return StorageClass.fromValue(storageClass);

    }

    public String getRegion()
    {
        return region;
    }

    public String getBucket()
    {
        return bucket;
    }

    /**
     * Builds a new synchronous client on each call. Path-style addressing is on whenever an
     * endpoint is set, while the endpoint override is applied only when it is also non-empty;
     * region, credentials, retries and signer come from the helpers below.
     */
    public S3Client getS3Client()
    {
        S3ClientBuilder s3ClientBuilder = S3Client.builder()
            .serviceConfiguration(S3Configuration.builder()
                .pathStyleAccessEnabled(this.endpoint != null)
                .checksumValidationEnabled(enableChecksumValidationForTests)
                .build())
            .credentialsProvider(getCredentialsProvider())
            .httpClientBuilder(getHttpClientBuilder())
            .overrideConfiguration(getClientOverrideConfiguration())
            .region(getRegionOrDefault())
            .accelerate(acceleratedModeEnabled);

        if (this.endpoint != null && !this.endpoint.isEmpty())
           s3ClientBuilder.endpointOverride(getEndpointUri());
        return s3ClientBuilder.build();
    }

    /**
     * Same configuration as getS3Client but with the CRT async HTTP client and multipart uploads
     * enabled, so the SDK splits large bodies into parts.
     */
    public S3AsyncClient getS3AsyncClient()
    {
        S3AsyncClientBuilder s3AsyncClientBuilder = S3AsyncClient.builder()
            .serviceConfiguration(S3Configuration.builder()
                .pathStyleAccessEnabled(this.endpoint != null)
                .checksumValidationEnabled(enableChecksumValidationForTests)
                .build())
            .credentialsProvider(getCredentialsProvider())
            .httpClientBuilder(getAsyncHttpClientBuilder())
            .overrideConfiguration(getClientOverrideConfiguration())
            .region(getRegionOrDefault())
            .accelerate(acceleratedModeEnabled)
            .multipartEnabled(true);

        if (this.endpoint != null && !this.endpoint.isEmpty())
            s3AsyncClientBuilder.endpointOverride(getEndpointUri());
        return s3AsyncClientBuilder.build();
    }

    /**
     * Example: region null with an endpoint set gives US_EAST_1; region 'eu-west-1' is used
     * whether or not an endpoint is set; neither set throws IllegalStateException.
     */
    private Region getRegionOrDefault()
    {
        if (region != null)
            return Region.of(region);
        else if (endpoint != null)
            return DEFAULT_REGION;
        else
            throw new IllegalStateException("Region must be specified when not using custom endpoint");
    }

    private URI getEndpointUri()
    {
        if (endpoint != null)
            return URI.create(endpoint);
        else
            return null;
    }

    /**
     * The clients are given builders, not built HTTP clients, so that closing an S3 client closes
     * its HTTP client too.
     */
    private ApacheHttpClient.Builder getHttpClientBuilder()
    {
        // defaultSocketTimeout is in milliseconds, so a value of 50000 gives a 50 second socket
        // timeout.
        return ApacheHttpClient.builder().socketTimeout(Duration.ofMillis(defaultSocketTimeout));
    }

    private AwsCrtAsyncHttpClient.Builder getAsyncHttpClientBuilder() {
        // The same millisecond value serves here as the connection timeout, and maxConcurrency
        // caps concurrent connections of the async client.
        return AwsCrtAsyncHttpClient.builder()
                                    .connectionTimeout(Duration.ofMillis(defaultSocketTimeout))
                                    .maxConcurrency(defaultMaxConcurrencyInAsync);
    }

    /**
     * In StandardRetryStrategy maxAttempts includes the first try, so it is set to one more than
     * the configured retry count.
     */
    private ClientOverrideConfiguration getClientOverrideConfiguration()
    {
        // The S3-specific V4 signer is set explicitly as an advanced option, shared by both client
        // kinds.
        AwsS3V4Signer signer = AwsS3V4Signer.create();
        // With max_error_retry 3 this allows 4 attempts; 0 allows only the first try.
        return ClientOverrideConfiguration.builder()
            .putAdvancedOption(SdkAdvancedClientOption.SIGNER, signer)
            .retryStrategy(StandardRetryStrategy.builder().maxAttempts(maxRetries + 1).build())
            .build();
    }


    /**
     * Returns fixed credentials when both keys are set, otherwise the region-aware chain below.
     */
    @VisibleForTesting
    AwsCredentialsProvider getCredentialsProvider()
    {
        // Either key missing means no static credentials; the region then decides whether the
        // chain includes web identity.
        if (accessKey == null || secretKey == null)
            return ExtendedDefaultCredentialsProviderChain.getOrCreate(region);

        // For correctness, let's convert the session token to a String and make sure
        // it contains only valid UTF-8 characters.
        AwsCredentials awsCredentials;
        if (sessionTokenBytes == null)
        {
            awsCredentials = AwsBasicCredentials.create(accessKey, secretKey);
        }
        else
        {
            try
            {
                // ByteBufferUtil.string decodes the bytes as UTF-8 and throws
                // CharacterCodingException on invalid input, which is reported as a
                // ConfigurationException.
                String sessionToken = ByteBufferUtil.string(sessionTokenBytes);
                awsCredentials = AwsSessionCredentials.create(accessKey, secretKey, sessionToken);
            }
            catch(CharacterCodingException e)
            {
                throw new ConfigurationException("Session token's encoding is different from UTF-8");
            }
        }
        // The provider returns the same fixed credentials every time; nothing refreshes them.
        return StaticCredentialsProvider.create(awsCredentials);
    }

    /**
     * Without a region, returns the SDK's default credentials provider. Otherwise builds a web identity
     * provider from the {@link SdkSystemSetting#AWS_ROLE_ARN}, {@link SdkSystemSetting#AWS_WEB_IDENTITY_TOKEN_FILE}
     * and {@link SdkSystemSetting#AWS_ROLE_SESSION_NAME} env vars.
     */
    private static class ExtendedDefaultCredentialsProviderChain {
        /**
         * Synchronized on the class, so concurrent callers build providers one at a time; each
         * call builds new providers and a new STS client.
         */
        private static synchronized AwsCredentialsProvider getOrCreate(String region)
        {
            if (region == null)
            {
                // Without a region no STS client is built, so only the default provider is used.
                return DefaultCredentialsProvider.builder().build();
            }

            String webIdentityTokenFile = FBUtilities.getEnvOrDefault(SdkSystemSetting.AWS_WEB_IDENTITY_TOKEN_FILE.environmentVariable(),
                                                             String.format("Env var %s was not specified.", SdkSystemSetting.AWS_WEB_IDENTITY_TOKEN_FILE));
            String roleArn = FBUtilities.getEnvOrDefault(SdkSystemSetting.AWS_ROLE_ARN.environmentVariable(),
                                                         String.format("Env var %s was not specified.", SdkSystemSetting.AWS_ROLE_ARN));
            // When AWS_ROLE_SESSION_NAME is unset, the session name is made distinct per call from
            // the current time in milliseconds.
            String roleSessionName = FBUtilities.getEnvOrDefault(SdkSystemSetting.AWS_ROLE_SESSION_NAME.environmentVariable(), "aws-sdk-java-" + System.currentTimeMillis());
            Path webIdentityTokenFilePath = Paths.get(webIdentityTokenFile);

            // The STS client talks to the destination's own region.
            StsAssumeRoleWithWebIdentityCredentialsProvider stsCredentialProvider =
                StsAssumeRoleWithWebIdentityCredentialsProvider.builder()
                                                               .stsClient(StsClient.builder().region(Region.of(region)).build())
                                                               .refreshRequest(() ->
                                                                               {
                                                                                   try
                                                                                   {
                                                                                       // The token file is re-read on every refresh, so a
                                                                                       // rewritten token file is picked up without
                                                                                       // rebuilding the provider.
                                                                                       String token = new String(Files.readAllBytes(webIdentityTokenFilePath), StandardCharsets.UTF_8);
                                                                                       return AssumeRoleWithWebIdentityRequest.builder().roleArn(roleArn).roleSessionName(roleSessionName).webIdentityToken(token).build();
                                                                                   }
                                                                                   catch (IOException e)
                                                                                   {
                                                                                       // The request supplier cannot throw checked
                                                                                       // exceptions, so a read failure is wrapped in
                                                                                       // UncheckedIOException.
                                                                                       throw new UncheckedIOException(e);
                                                                                   }
                                                                               }).build();
            // The chain tries the STS provider first and falls back to the other default
            // credential sources.
            return AwsCredentialsProviderChain.builder()
                                              .addCredentialsProvider(stsCredentialProvider)
                                              .addCredentialsProvider(DefaultCredentialsProvider.builder().build())
                                              .build();
        }
    }
}
