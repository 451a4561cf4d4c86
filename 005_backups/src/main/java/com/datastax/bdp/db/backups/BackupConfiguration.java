/*
 * Holds one backup configuration as an immutable value put together through its Builder. build()
 * hands the builder to the private constructor, which rejects a missing name, keyspace or
 * frequency and freezes the store list. The getters return the stored values, and getStoreNames
 * derives the store names in list order. isValidTaskId checks only the textual shape of a task id,
 * without reference to any configuration.
 */
package com.datastax.bdp.db.backups;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.scheduling.CronTab;
import com.google.common.collect.ImmutableList;

/**
 * A backup configuration: which keyspace is backed up, to which stores, and when.
 */
public final class BackupConfiguration
{
    /** Task ids, and so the staging directory entries, are a configuration name, '-' and a timestamp or UUID. */
    private static final Pattern TASK_ID = Pattern.compile("[A-Za-z0-9_]+-[A-Za-z0-9_-]+");

    private final String name;
    private final String targetKeyspace;
    private final List<BackupDestinationMetadata> stores;
    private final CronTab frequency;
    private final boolean enabled;
    private final boolean includeEncryptionKeys;

    private BackupConfiguration(Builder b)
    {
        // requireNonNull makes build() throw NullPointerException for an unset name, keyspace or
        // frequency, and copyOf below fails the same way on a null list or a null store in it.
        this.name = Objects.requireNonNull(b.name);
        this.targetKeyspace = Objects.requireNonNull(b.targetKeyspace);
        // The copy keeps later changes to the list passed to withStores out of this configuration.
        this.stores = ImmutableList.copyOf(b.stores);
        this.frequency = Objects.requireNonNull(b.frequency);
        this.enabled = b.enabled;
        this.includeEncryptionKeys = b.includeEncryptionKeys;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * The whole id must match: "nightly-42" and "cfg_1-ab-12" pass, "nightly" fails because it has
     * no '-', and "night.ly-42" fails on the dot. The name part cannot contain '-', so the first
     * '-' always ends it.
     */
    public static boolean isValidTaskId(String id)
    {
        return TASK_ID.matcher(id).matches();
    }

    public String getName()
    {
        return name;
    }

    public String getTargetKeyspace()
    {
        return targetKeyspace;
    }

    public List<BackupDestinationMetadata> getStores()
    {
        return stores;
    }

    /**
     * Builds a fresh list on each call, in store order, and toString prints this list.
     */
    public List<String> getStoreNames()
    {
        return stores.stream().map(BackupDestinationMetadata::getName).collect(Collectors.toList());
    }

    public CronTab getFrequency()
    {
        return frequency;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean shouldIncludeEncryptionKeys()
    {
        return includeEncryptionKeys;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof BackupConfiguration))
            return false;
        BackupConfiguration c = (BackupConfiguration) o;
        // Frequencies count as equal when their text forms match, so this comparison does not
        // depend on CronTab's own equality.
        return name.equals(c.name) && targetKeyspace.equals(c.targetKeyspace) && stores.equals(c.stores)
               && frequency.toString().equals(c.frequency.toString()) && enabled == c.enabled
               && includeEncryptionKeys == c.includeEncryptionKeys;
    }

    @Override
    public int hashCode()
    {
        // Hashing only name and keyspace still agrees with equals, which compares those two fields
        // among others.
        return Objects.hash(name, targetKeyspace);
    }

    @Override
    public String toString()
    {
        // The encryption-key flag is left out of this text.
        return String.format("BackupConfiguration{name=%s, keyspace=%s, stores=%s, frequency=%s, enabled=%s}",
                             name, targetKeyspace, getStoreNames(), frequency, enabled);
    }

    public static final class Builder
    {
        private String name;
        private String targetKeyspace;
        /**
         * By default there are no stores, the configuration is enabled and encryption keys are
         * excluded, so a builder that never sets these produces an enabled configuration with no
         * stores.
         */
        private List<BackupDestinationMetadata> stores = ImmutableList.of();
        private CronTab frequency;
        private boolean enabled = true;
        private boolean includeEncryptionKeys = false;

        public Builder withName(String name)
        {
            this.name = name;
            return this;
        }

        public Builder withTargetKeyspace(String targetKeyspace)
        {
            this.targetKeyspace = targetKeyspace;
            return this;
        }

        public Builder withStores(List<BackupDestinationMetadata> stores)
        {
            this.stores = stores;
            return this;
        }

        public Builder withFrequency(CronTab frequency)
        {
            this.frequency = frequency;
            return this;
        }

        public Builder withEnabled(boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        public Builder withIncludeEncryptionKeys(boolean includeEncryptionKeys)
        {
            this.includeEncryptionKeys = includeEncryptionKeys;
            return this;
        }

        public BackupConfiguration build()
        {
            return new BackupConfiguration(this);
        }
    }
}
