/*
 * Loads S3 connection settings once when the application-scoped bean is created, and exposes them
 * through getters and a produced S3Client. init reads each setting from a .env file in the working
 * directory and tolerates the file being absent. Any missing key gets a built-in default, and if
 * loading throws, the same defaults are set directly. createS3Client builds the client from the
 * fields, so it relies on init having run first, which @PostConstruct ensures. With the default
 * empty keys, isConfigured reports false.
 */
package ru.pelrator.is1.config;

import io.github.cdimascio.dotenv.Dotenv;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;

import java.net.URI;
import java.util.logging.Logger;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;

@ApplicationScoped
public class S3Config {
    private static final Logger logger = Logger.getLogger(S3Config.class.getName());
    
    private String endpoint;
    private String accessKey;
    private String secretKey;
    private String bucket;
    private String region;

    @PostConstruct
    public void init() {
    try {
        // Try to load .env file
        Dotenv dotenv = Dotenv.configure()
                .directory(".")
                                .ignoreIfMissing()
                .load();
        
        // Each get falls back to its second argument, so a .env without S3_ACCESS_KEY leaves the
        // key as an empty string rather than null.
        endpoint = dotenv.get("S3_ENDPOINT", "https://storage.example");
        accessKey = dotenv.get("S3_ACCESS_KEY", "");
        secretKey = dotenv.get("S3_SECRET_KEY", "");
        bucket = dotenv.get("S3_BUCKET", "music-bands-imports");
        region = dotenv.get("S3_REGION", "us-east-1");
            
            logger.info("S3 configuration loaded: endpoint=" + endpoint + ", bucket=" + bucket + ", s3Enabled=" + isConfigured());
    } catch (Exception e) {
            // .env file cannot be loaded - use defaults
            logger.warning("Failed to load .env file: " + e.getMessage());
        endpoint = "https://storage.example";
        bucket = "music-bands-imports";
        region = "us-east-1";
            accessKey = "";
            secretKey = "";
        }
    }
    
    @Produces
    @ApplicationScoped
    public S3Client createS3Client() {
        // Null keys become empty strings, so create always receives non-null values. A client with
        // empty credentials still builds, and isConfigured is the check for that case.
        AwsBasicCredentials credentials = AwsBasicCredentials.create(
            accessKey != null ? accessKey : "", 
            secretKey != null ? secretKey : ""
        );
        
        // The client talks to the overridden endpoint and signs requests for the configured
        // region. forcePathStyle puts the bucket name in the request path rather than in the host
        // name.
        return S3Client.builder()
                .endpointOverride(URI.create(endpoint))
                .region(Region.of(region))
                .credentialsProvider(StaticCredentialsProvider.create(credentials))
                .forcePathStyle(true)
                .build();
    }
    
    public String getBucket() {
        return bucket;
    }
    
    public String getEndpoint() {
        return endpoint;
    }
    
    public String getRegion() {
        return region;
    }

    /**
     * Whitespace-only keys count as missing: an access key of "  " makes this return false.
     */
    public boolean isConfigured() {
        // Check if S3 credentials are available
        return accessKey != null && !accessKey.isBlank() && secretKey != null && !secretKey.isBlank();
    }
}
