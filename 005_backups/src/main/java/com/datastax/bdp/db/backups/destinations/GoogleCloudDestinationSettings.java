/*
 * Parses and checks the settings of a Google Cloud Storage backup store and turns them into client
 * options. validate checks a raw map, and fromMap reads the four known settings into an instance.
 * getStorageOptions builds the client configuration from the optional project id, endpoint and
 * credentials file, skipping each one that is null.
 */
package com.datastax.bdp.db.backups.destinations;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.NoCredentials;
import com.google.cloud.storage.StorageOptions;
import com.google.common.collect.Maps;
import org.apache.cassandra.utils.UnmodifiableArrayList;

/**
 * Parsed settings of a Google Cloud Storage backup store. Without credentials_file the
 * application default credentials are used; a custom endpoint (an emulator) gets none.
 */
public class GoogleCloudDestinationSettings
{
    /**
     * Package-visible so the factory can read the bucket as the store's location. It is the only
     * setting created as required.
     */
    static final Setting<String> BUCKET = Setting.string("bucket", true);
    private static final Setting<String> PROJECT_ID = Setting.string("project_id", false);
    private static final Setting<String> CREDENTIALS_FILE = Setting.string("credentials_file", false);
    private static final Setting<String> ENDPOINT = Setting.string("endpoint", false);

    /**
     * validate checks the known settings in this order.
     */
    private static final List<Setting<?>> settingList = UnmodifiableArrayList.of(BUCKET, PROJECT_ID, CREDENTIALS_FILE, ENDPOINT);
    private static final Set<String> validKeys = settingList.stream().map(Setting::getKey).collect(Collectors.toSet());

    private final String bucket;
    private final String projectId;
    private final String credentialsFile;
    private final String endpoint;

    private GoogleCloudDestinationSettings(String bucket, String projectId, String credentialsFile, String endpoint)
    {
        this.bucket = bucket;
        this.projectId = projectId;
        this.credentialsFile = credentialsFile;
        this.endpoint = endpoint;
    }

    /** Validates the settings; returns the unknown ones, if any. */
    public static Map<String, String> validate(Map<String, String> rawSettings)
    {
        // filterKeys returns a view of the input map. If any key is unknown, validation stops and
        // returns those keys for the caller to report, before any known setting is checked.
        Map<String, String> invalidSettings = Maps.filterKeys(rawSettings, key -> !validKeys.contains(key));
        if (!invalidSettings.isEmpty())
            return invalidSettings;
        for (Setting<?> setting : settingList)
            setting.validate(rawSettings);
        return Collections.emptyMap();
    }

    public static GoogleCloudDestinationSettings fromMap(Map<String, String> settings)
    {
        // Each field gets whatever Setting.getValue returns for its key. getStorageOptions skips
        // each of the optional values that is null.
        return new GoogleCloudDestinationSettings(BUCKET.getValue(settings), PROJECT_ID.getValue(settings),
                                                  CREDENTIALS_FILE.getValue(settings), ENDPOINT.getValue(settings));
    }

    public String getBucket()
    {
        return bucket;
    }

    public StorageOptions getStorageOptions()
    {
        StorageOptions.Builder builder = StorageOptions.newBuilder();
        if (projectId != null)
            builder.setProjectId(projectId);
        // A custom endpoint gets NoCredentials, but a credentials file is applied afterwards and
        // replaces them when both are set.
        if (endpoint != null)
            builder.setHost(endpoint).setCredentials(NoCredentials.getInstance());
        if (credentialsFile != null)
        {
            // The file is read every time options are built and closed after parsing. A read
            // failure surfaces as UncheckedIOException.
            try (InputStream in = new FileInputStream(credentialsFile))
            {
                builder.setCredentials(GoogleCredentials.fromStream(in));
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        return builder.build();
    }
}
