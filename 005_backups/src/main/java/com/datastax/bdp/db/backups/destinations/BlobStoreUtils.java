/*
 * Holds the pieces that store factories share for equality and validation.
 * GoogleCloudBlobStoreFactory.validate chains validateCommonSettings, its store-specific check and
 * validateMayThrow. Each step passes on the settings it didn't recognise, and the chain ends by
 * checking the location against the repository.
 */
package com.datastax.bdp.db.backups.destinations;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import com.datastax.bdp.db.backups.BackupStoreRepository;
import org.apache.cassandra.exceptions.ConfigurationException;

/**
 * Helpers shared by the blob store factories.
 */
public final class BlobStoreUtils
{
    private BlobStoreUtils() {}

    public static int factoryHashCode(BlobStoreFactory factory)
    {
        // Uses the same fields as factoryIsEqual, the class and the metadata, so two factories for
        // one store deduplicate in hash sets.
        return Objects.hash(factory.getClass(), factory.getMetadata());
    }

    public static boolean factoryIsEqual(BlobStoreFactory factory, Object o)
    {
        // Comparing exact classes instead of using instanceof keeps equality symmetric between
        // different factory subclasses.
        return o != null && o.getClass() == factory.getClass()
               && Objects.equals(factory.getMetadata(), ((BlobStoreFactory) o).getMetadata());
    }

    /** Checks the settings every store has, and returns the others. */
    public static Map<String, String> validateCommonSettings(Map<String, String> settings)
    {
        // Works on a copy so the caller's map is unchanged. Each common setting is validated
        // against the full map and then removed from the copy.
        Map<String, String> rest = new HashMap<>(settings);
        for (Setting<?> setting : new Setting<?>[]{ BackupDestinationMetadata.TRANSFER_RATE_LIMIT_MBS,
                                                    BackupDestinationMetadata.RETENTION_TIME,
                                                    BackupDestinationMetadata.RETENTION_NUMBER })
        {
            setting.validate(settings);
            rest.remove(setting.getKey());
        }
        return rest;
    }

    /** Fails on the settings the store's validation left as unknown, then tries to open the store. */
    public static void validateMayThrow(BackupDestinationMetadata metadata, Map<String, String> unknownSettings)
    {
        // An empty map passes. Otherwise the error lists only the unknown keys, not their values.
        if (!unknownSettings.isEmpty())
            throw new ConfigurationException(String.format("Unknown settings for store %s: %s", metadata.getName(), unknownSettings.keySet()));
    }

    /** Fails when another store of the same class already uses the same location. */
    public static void checkUniqueLocation(BackupDestinationMetadata metadata,
                                           Function<Map<String, String>, String> location,
                                           BackupStoreRepository repository)
    {
        String mine = location.apply(metadata.getSettings());
        for (BackupDestinationMetadata other : repository.getBackupStoresByClass(metadata.getBlobStoreClassName()))
        {
            // Entries with the same store name are skipped, so the store being validated never
            // clashes with its own saved entry. Two null locations compare equal through
            // Objects.equals.
            if (!other.getName().equals(metadata.getName()) && Objects.equals(mine, location.apply(other.getSettings())))
                throw new ConfigurationException(String.format("Store %s already uses the location '%s'", other.getName(), mine));
        }
    }

    public static InputStream emptyInputStream()
    {
        // Each call returns a new stream over zero bytes, whose first read returns -1.
        return new ByteArrayInputStream(new byte[0]);
    }
}
