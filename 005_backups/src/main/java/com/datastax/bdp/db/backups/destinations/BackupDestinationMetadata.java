/*
 * Describes one backup destination as a name, a BlobStore implementation class and an immutable
 * map of string settings, with typed readers for the rate-limit and retention settings. Instances
 * come from BackupDestinationMetadataFactory, which resolves the class name and picks the S3
 * subclass when the class is S3BlobStore; withNewSettings and deserialization also go through the
 * factory. The S3 subclass reports whether service_request_policy is absent and supplies a value
 * for it, which differs for new stores and for stores loaded from disk. The serializer writes
 * name, class name, setting count and key/value pairs, and deserialize reads them back in that
 * same order.
 */
package com.datastax.bdp.db.backups.destinations;

import com.datastax.bdp.db.backups.cleaning.RetentionPolicy;
import com.datastax.bdp.db.backups.net.BackupVerbs;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.Duration;
import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.utils.FBUtilities;
import org.apache.cassandra.utils.Serializer;
import org.apache.cassandra.utils.versioning.VersionDependent;
import org.apache.cassandra.utils.versioning.Versioned;

/**
 * Class containing the metadata for each destination.  This class is immutable.
 */
public class BackupDestinationMetadata
{
    /**
     * One serializer per backup protocol version, each built by passing that version to the
     * BackupDestinationMetadataSerializer constructor.
     */
    public static final Versioned<BackupVerbs.BackupVersion, Serializer<BackupDestinationMetadata>> serializers
            = BackupVerbs.BackupVersion.versioned(BackupDestinationMetadataSerializer::new);

    // Static settings name to be used across the code
    public static final String TRANSFER_RATE_LIMIT_MBS_KEY = "transfer_rate_limit_mbs";
    public static final String RETENTION_TIME_KEY = "retention_time";
    public static final String RETENTION_NUMBER_KEY = "retention_number";

    /**
     * Default is 0, which getTransferRateLimitMbs reports as an empty Optional rather than a limit
     * of zero.
     */
    static final Setting<Integer> TRANSFER_RATE_LIMIT_MBS =
    Setting.integer(TRANSFER_RATE_LIMIT_MBS_KEY,
                    0,
                    0);

    /**
     * Defaults to a zero duration, which getRetentionTime maps to an empty Optional.
     */
    static final Setting<Duration> RETENTION_TIME =
    Setting.nonNegativeDuration(RETENTION_TIME_KEY,
                                Duration.zero());

    /**
     * Default is 0, which getRetentionNumber maps to an empty Optional.
     */
    static final Setting<Integer> RETENTION_NUMBER =
    Setting.integer(RETENTION_NUMBER_KEY,
                    0,
                    0);

    private final String name;
    private final Map<String, String> settings;
    private final Class<? extends BlobStore> blobStoreClass;

    private BackupDestinationMetadata(String name,
                                      Class<? extends BlobStore> blobStoreClass,
                                      Map<String, String> settings)
    {
        this.name = name;
        this.blobStoreClass = blobStoreClass;
        // Copied into an ImmutableMap so later changes to the caller's map cannot reach this
        // instance; Guava's copyOf rejects null keys or values with a NullPointerException.
        this.settings = ImmutableMap.copyOf(settings);
    }

    /**
     * Resolves a configured class name to a BlobStore class, e.g. "S3BlobStore" becomes
     * "com.datastax.bdp.db.backups.destinations.S3BlobStore", while a name that contains a dot is
     * used unchanged.
     */
    private static Class<? extends BlobStore> toBlobClass(String className)
    {
        // Unqualified class names are resolved against this package
        if(!className.contains("."))
        {
            className = "com.datastax.bdp.db.backups.destinations." + className;
        }

        Class<?> clazz = FBUtilities.classForName(className, "store");
        if(!BlobStore.class.isAssignableFrom(clazz))
        {
            throw new ConfigurationException(String.format("Specified destination class (%s) does not implement the BlobStore interface", className));
        }

        // The cast is backed by the isAssignableFrom check above, which throws for any class that
        // is not a BlobStore.
        return (Class<? extends BlobStore>)clazz;
    }

    /**
     * Returns a new instance whose settings are the old ones overlaid by newSettings, so a key
     * present in both takes the new value, e.g. retention_number=3 merged with retention_number=5
     * gives 5; null or empty input returns this same instance.
     */
    public BackupDestinationMetadata withNewSettings(Map<String, String> newSettings)
    {
        if(newSettings == null || newSettings.isEmpty())
            return this;

        Map<String, String> mergeSettings = new HashMap<>();
        mergeSettings.putAll(settings);
        mergeSettings.putAll(newSettings);
        // Going through the factory re-resolves the class name, so an S3 store still gets the S3
        // subclass after the merge.
        return BackupDestinationMetadataFactory.getInstance(name, blobStoreClass.getName(), mergeSettings);
    }

    public String getName()
    {
        return name;
    }

    public Map<String, String> getSettings()
    {
        return settings;
    }

    public Optional<Integer> getTransferRateLimitMbs()
    {
        Integer value = TRANSFER_RATE_LIMIT_MBS.getValue(settings);
        // A stored 0 means unset and yields an empty Optional; any other value is wrapped.
        return value == 0 ? Optional.empty() : Optional.of(value);
    }

    public Optional<Duration> getRetentionTime()
    {
        Duration value = RETENTION_TIME.getValue(settings);
        // Both a missing value and a zero duration yield an empty Optional.
        return value != null && !value.isZero() ? Optional.of(value) : Optional.empty();
    }

    public Optional<Integer> getRetentionNumber()
    {
        Integer value = RETENTION_NUMBER.getValue(settings);
        return value != null && value != 0 ? Optional.of(value) : Optional.empty();
    }

    public Optional<RetentionPolicy> getRetentionPolicy()
    {
        return RetentionPolicy.getRetentionPolicy(this);
    }

    public String getBlobStoreClassName()
    {
        return blobStoreClass.getName();
    }

    public Class<? extends BlobStore> getBlobStoreClass()
    {
        return blobStoreClass;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        BackupDestinationMetadata that = (BackupDestinationMetadata) o;
        // Compares the class by name rather than by Class object, and the getClass check above
        // keeps base and S3 instances from ever being equal.
        return Objects.equals(name, that.name) &&
               Objects.equals(getBlobStoreClassName(), that.getBlobStoreClassName()) &&
               Objects.equals(settings, that.settings);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, getBlobStoreClassName(), settings);
    }

    @Override
    public String toString()
    {
        // Setting values are replaced by a placeholder so they never appear in logs or messages
        // built from toString.
        return MoreObjects.toStringHelper(this)
                          .add("name", name)
                          .add("class", getBlobStoreClassName())
                          .add("settings", "<redacted>")
                          .toString();
    }

    /**
     * The base class never reports missing settings, so both create methods return an empty map
     * and areSettingsMissing returns false; the S3 subclass overrides all three.
     */
    public Map<String, String> createMissingSettingsOnNewStoreCreation()
    {
        return Collections.emptyMap();
    }

    public Map<String, String> createMissingSettingsOnLoadFromDisk()
    {
        return Collections.emptyMap();
    }

    public boolean areSettingsMissing()
    {
        return false;
    }

    public static class BackupDestinationMetadataFactory
    {
        public static BackupDestinationMetadata getInstance(String name,
                                                           String className,
                                                           Map<String, String> settings)
        {
            Class<? extends BlobStore> blobStoreClass = toBlobClass(className);

            // Exact class equality, so only S3BlobStore itself gets S3BackupDestinationMetadata;
            // any other BlobStore, including a subclass of S3BlobStore, gets the base class.
            if(blobStoreClass.equals(S3BlobStore.class))
                return new BackupDestinationMetadata.S3BackupDestinationMetadata(name, blobStoreClass, settings);
            else
                return new BackupDestinationMetadata(name, blobStoreClass, settings);
        }
    }

    public static class S3BackupDestinationMetadata extends BackupDestinationMetadata {
        public static final String SERVICE_REQUEST_POLICY_FIELD_NAME = "service_request_policy";

        /**
         * The policy filled in for stores that were stored without a service_request_policy
         * setting.
         */
        public static final S3ServiceRequestPolicy SERVICE_REQUEST_POLICY_FOR_PREEXISTING_STORES = S3ServiceRequestPolicy.V1;

        private S3BackupDestinationMetadata(String name,
                                            Class<? extends BlobStore> blobStoreClass,
                                            Map<String, String> settings)
        {
            super(name, blobStoreClass, settings);
        }

        /**
         * Stores loaded from disk without a service request policy get
         * {@link #SERVICE_REQUEST_POLICY_FOR_PREEXISTING_STORES}.
         */
        @Override
        public Map<String, String> createMissingSettingsOnLoadFromDisk()
        {
            // Returns a one-entry map carrying the V1 policy when the setting is absent, and an
            // empty map when it is already present.
            if(areSettingsMissing())
            {
                return ImmutableMap.of(SERVICE_REQUEST_POLICY_FIELD_NAME,
                                       SERVICE_REQUEST_POLICY_FOR_PREEXISTING_STORES.toString());
            }
            return Collections.emptyMap();
        }

        @Override
        public Map<String, String> createMissingSettingsOnNewStoreCreation()
        {
            // Unlike the load-from-disk path, a newly created store takes the S3 request policy
            // default configured for the backup service.
            if(areSettingsMissing())
            {
                return ImmutableMap.of(SERVICE_REQUEST_POLICY_FIELD_NAME,
                                       DatabaseDescriptor.getBackupService().getDefaultS3SpecificServiceRequestPolicy().toString());
            }
            return Collections.emptyMap();
        }

        @Override
        public boolean areSettingsMissing()
        {
            // Absent means the key is not in the settings map; the constructor's ImmutableMap copy
            // cannot hold a null value, so a null here only comes from a missing key.
            return this.getSettings().get(SERVICE_REQUEST_POLICY_FIELD_NAME) == null;
        }
    }

    public static class BackupDestinationMetadataSerializer extends VersionDependent<BackupVerbs.BackupVersion> implements Serializer<BackupDestinationMetadata>
    {
        public BackupDestinationMetadataSerializer(BackupVerbs.BackupVersion version)
        {
            super(version);
        }

        public void serialize(BackupDestinationMetadata storeMetadata, DataOutputPlus out) throws IOException
        {
            // Fields are written as name, class name, entry count, then each key followed by its
            // value; deserialize depends on exactly this order.
            out.writeUTF(storeMetadata.getName());
            out.writeUTF(storeMetadata.getBlobStoreClassName());
            Map<String, String> settings = storeMetadata.getSettings();
            out.writeInt(settings.size());
            for(Map.Entry<String, String> settingEntry : settings.entrySet())
            {
                out.writeUTF(settingEntry.getKey());
                out.writeUTF(settingEntry.getValue());
            }
        }

        public BackupDestinationMetadata deserialize(DataInputPlus in) throws IOException
        {
            String name = in.readUTF();
            String blobStoreClassName = in.readUTF();
            // The count read here sets how many key/value pairs follow; Guava's builder throws
            // IllegalArgumentException on build if the same key appears twice.
            int settingsSize = in.readInt();
            ImmutableMap.Builder<String, String> settings = ImmutableMap.builder();
            for(int i = 0; i < settingsSize; i++)
            {
                settings.put(in.readUTF(), in.readUTF());
            }
            // Rebuilding through the factory resolves the class name again and restores the S3
            // subclass when it applies.
            return BackupDestinationMetadataFactory.getInstance(name, blobStoreClassName, settings.build());
        }

        /**
         * Adds up the sizes of the same fields serialize writes, in the same order, so the two
         * methods must be changed together.
         */
        public long serializedSize(BackupDestinationMetadata storeMetadata)
        {
            Map<String, String> settings = storeMetadata.getSettings();
            long size =   TypeSizes.sizeof(storeMetadata.getName())
                        + TypeSizes.sizeof(storeMetadata.getBlobStoreClassName())
                        + TypeSizes.sizeof(settings.size());

            for(Map.Entry<String, String> settingEntry : settings.entrySet())
            {
                size +=   TypeSizes.sizeof(settingEntry.getKey())
                        + TypeSizes.sizeof(settingEntry.getValue());
            }
            return size;
        }
    }
}
