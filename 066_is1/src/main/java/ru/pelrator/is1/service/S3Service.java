/*
 * Stores, reads and removes text files in the configured S3 bucket. An upload builds a unique key
 * under "imports/" from a random UUID and a cleaned file name, and returns it for later download
 * or delete calls. Uploads and deletes do nothing when S3Config reports it is not configured,
 * while a download throws instead.
 */
package ru.pelrator.is1.service;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.logging.Logger;

import ru.pelrator.is1.config.S3Config;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.S3Client;

/**
 * Stores import files in the configured bucket under "imports/". Without S3 credentials uploads and
 * deletes are skipped, and an upload returns no key.
 */
@ApplicationScoped
public class S3Service {
    private static final Logger logger = Logger.getLogger(S3Service.class.getName());

    @Inject
    private S3Client s3Client;

    @Inject
    private S3Config s3Config;

    /**
     * Returns the new object's key, e.g. "imports/&lt;uuid&gt;_bands.json".
     */
    public String uploadFile(String content, String originalFilename, String format) {
        // Returning null instead of a key tells the caller nothing was stored.
        if (!s3Config.isConfigured()) {
            logger.warning("S3 is not configured; the import file is not stored");
            return null;
        }
        String name = originalFilename != null ? originalFilename : "import_file." + format;
        // Every character outside letters, digits, dot, underscore and dash becomes "_", so "my
        // bands (1).json" gives "imports/<uuid>_my_bands__1_.json"; the UUID keeps equal names
        // apart.
        String key = "imports/" + UUID.randomUUID() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        s3Client.putObject(b -> b.bucket(s3Config.getBucket()).key(key).contentType(contentType(format)),
                RequestBody.fromString(content, StandardCharsets.UTF_8));
        return key;
    }

    public void deleteFile(String key) {
        if (!s3Config.isConfigured()) {
            return;
        }
        s3Client.deleteObject(b -> b.bucket(s3Config.getBucket()).key(key));
    }

    public String downloadFile(String key) {
        if (!s3Config.isConfigured()) {
            throw new IllegalStateException("S3 is not configured");
        }
        // Reads the whole object into memory and decodes it as UTF-8.
        return s3Client.getObjectAsBytes(b -> b.bucket(s3Config.getBucket()).key(key)).asUtf8String();
    }

    private static String contentType(String format) {
        // Lower-casing first lets "JSON" or "YML" match; any other format is sent as text/plain.
        return switch (format.toLowerCase()) {
            case "json" -> "application/json";
            case "xml" -> "application/xml";
            case "yaml", "yml" -> "application/yaml";
            default -> "text/plain";
        };
    }
}
