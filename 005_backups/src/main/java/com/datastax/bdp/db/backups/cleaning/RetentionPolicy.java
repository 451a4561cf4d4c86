package com.datastax.bdp.db.backups.cleaning;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import org.apache.cassandra.cql3.Duration;

/**
 * Which backups of a store are kept: those taken within the retention time and the newest
 * retention-number ones. A backup that falls outside either limit expires.
 */
public final class RetentionPolicy
{
    private final Optional<Duration> retentionTime;
    private final Optional<Integer> retentionNumber;

    private RetentionPolicy(Optional<Duration> retentionTime, Optional<Integer> retentionNumber)
    {
        this.retentionTime = retentionTime;
        this.retentionNumber = retentionNumber;
    }

    /** The store's policy, or empty when it keeps every backup. */
    public static Optional<RetentionPolicy> getRetentionPolicy(BackupDestinationMetadata store)
    {
        if (!store.getRetentionTime().isPresent() && !store.getRetentionNumber().isPresent())
            return Optional.empty();
        return Optional.of(new RetentionPolicy(store.getRetentionTime(), store.getRetentionNumber()));
    }

    /** The backups that expired at nowMillis. */
    public List<BackupInfo> expired(List<BackupInfo> backups, long nowMillis)
    {
        List<BackupInfo> newestFirst = new ArrayList<>(backups);
        newestFirst.sort(Comparator.comparingLong(BackupInfo::getBackupTime).reversed());
        List<BackupInfo> expired = new ArrayList<>();
        for (int i = 0; i < newestFirst.size(); i++)
        {
            BackupInfo backup = newestFirst.get(i);
            boolean tooMany = retentionNumber.isPresent() && i >= retentionNumber.get();
            boolean tooOld = retentionTime.isPresent() && backup.getBackupTime() < retentionTime.get().substractFrom(nowMillis);
            if (tooMany || tooOld)
                expired.add(backup);
        }
        return expired;
    }
}
