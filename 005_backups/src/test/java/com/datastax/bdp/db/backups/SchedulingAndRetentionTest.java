/*
 * Tests two backup features: when a cron-style schedule fires next, and which backups a store's
 * retention policy expires. The cron cases parse a five-field expression and ask for the next
 * execution after a given instant, or expect InvalidRequestException for bad input. The retention
 * cases build one-node completed backups and obtain the policy through
 * BackupDestinationMetadataFactory for store "s". All times go through the at helper as epoch
 * milliseconds in UTC.
 */
package com.datastax.bdp.db.backups;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.datastax.bdp.db.backups.cleaning.RetentionPolicy;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.destinations.GoogleCloudBlobStore;
import com.datastax.bdp.db.backups.scheduling.CronTab;
import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.exceptions.InvalidRequestException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * When scheduled backups run, and which backups a store's retention policy lets go.
 */
class SchedulingAndRetentionTest
{
    private static long at(String instant)
    {
        return Instant.parse(instant).toEpochMilli();
    }

    @Test
    void cronTabFindsTheNextExecution()
    {
        // 02:30 has already passed on Jan 1 at 03:00, so the next match falls on the following
        // day.
        assertEquals(at("2026-01-02T02:30:00Z"), CronTab.parse("30 2 * * *").nextExecutionTime(at("2026-01-01T03:00:00Z")));
        // From 10:07:12 the next quarter-hour minute is 15, with seconds reset to zero.
        assertEquals(at("2026-01-01T10:15:00Z"), CronTab.parse("*/15 * * * *").nextExecutionTime(at("2026-01-01T10:07:12Z")));
        // 2026-01-04 is a Sunday (day 0); the time itself is excluded.
        assertEquals(at("2026-01-11T00:00:00Z"), CronTab.parse("0 0 * * 0").nextExecutionTime(at("2026-01-04T00:00:00Z")));
        // From January the first listed month is March (3), so day 1 at 06:00 in March is next.
        assertEquals(at("2026-03-01T06:00:00Z"), CronTab.parse("0 6 1 3,9 *").nextExecutionTime(at("2026-01-15T00:00:00Z")));
        // The stored frequency is parsed back from toString().
        assertEquals("0  6 1 3,9 *".replaceAll("\\s+", " "), CronTab.parse(" 0  6 1 3,9 * ").toString());
    }

    @Test
    void badCronTabsAreRejected()
    {
        // Minute 61 is outside the minute range.
        assertThrows(InvalidRequestException.class, () -> CronTab.parse("61 * * * *"));
        // Only four fields are given, so the day-of-week field is missing.
        assertThrows(InvalidRequestException.class, () -> CronTab.parse("0 2 * *"));
        // The day-of-month range 5-1 runs backwards.
        assertThrows(InvalidRequestException.class, () -> CronTab.parse("0 2 5-1 * *"));
    }

    /**
     * Each call uses a fresh random node id, so backups built here never share a node; the same
     * time is passed to both time arguments of the builder.
     */
    private static BackupInfo backup(String id, long time)
    {
        UUID node = UUID.randomUUID();
        return new BackupInfo(List.of(NodeBackupInfo.builder(id, time, node, time)
                                                    .keyspace("ks", Set.of("t"), "p", Map.of(), 1, Map.of(node, Set.of("0")), UUID.randomUUID())
                                                    .store("s").complete().build()));
    }

    /**
     * Calls get() on the Optional, so only use it with settings that define a retention; with none
     * it throws instead of returning.
     */
    private static RetentionPolicy policy(Map<String, String> settings)
    {
        return BackupDestinationMetadata.BackupDestinationMetadataFactory.getInstance("s", GoogleCloudBlobStore.class.getName(), settings)
                                                                         .getRetentionPolicy().get();
    }

    @Test
    void retentionKeepsTheNewestAndTheRecent()
    {
        // Relative to now, old is 9 days back, middle 2 days and recent 12 hours.
        long now = at("2026-06-10T00:00:00Z");
        BackupInfo old = backup("b1", at("2026-06-01T00:00:00Z"));
        BackupInfo middle = backup("b2", at("2026-06-08T00:00:00Z"));
        BackupInfo recent = backup("b3", at("2026-06-09T12:00:00Z"));
        // The input is deliberately out of time order; the expected results list the newer expired
        // backup first.
        List<BackupInfo> all = List.of(recent, old, middle);

        // Keeping 2 keeps recent and middle, the two newest, and expires only old.
        assertEquals(List.of(old), policy(Map.of("retention_number", "2")).expired(all, now));
        // The 1d cutoff is June 9 00:00; recent (June 9 12:00) is after it, while middle and old
        // are before it.
        assertEquals(List.of(middle, old), policy(Map.of("retention_time", "1d")).expired(all, now));
        // Either limit expires a backup.
        assertEquals(List.of(middle, old), policy(Map.of("retention_time", "7d", "retention_number", "1")).expired(all, now));
        // With no retention settings the store has no policy at all.
        assertFalse(BackupDestinationMetadata.BackupDestinationMetadataFactory.getInstance("s", GoogleCloudBlobStore.class.getName(), Map.of())
                                                                              .getRetentionPolicy().isPresent());
    }

    @Test
    void storeClassMustBeABlobStore()
    {
        // String is a loadable class but not a blob store.
        assertThrows(ConfigurationException.class,
                     () -> BackupDestinationMetadata.BackupDestinationMetadataFactory.getInstance("s", "java.lang.String", Map.of()));
        // A class name that cannot be loaded fails the same way.
        assertThrows(ConfigurationException.class,
                     () -> BackupDestinationMetadata.BackupDestinationMetadataFactory.getInstance("s", "NoSuchStore", Map.of()));
    }
}
