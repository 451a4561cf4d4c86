/*
 * Stand-in for the node's SystemDistributedKeyspace backup members (fork-only): the backup task
 * states, restore task states and node backups of the system_distributed tables, kept in memory
 * on this one node. It lives here, not in stubs/, because its rows are this part's classes.
 */
package org.apache.cassandra.repair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.BackupStatus;
import com.datastax.bdp.db.backups.NodeBackupInfo;
import com.datastax.bdp.db.backups.RestoreStatus;

/**
 * Keeps the three tables as insertion-ordered maps keyed by List.of tuples. List equality compares
 * element by element, so a lookup with equal values finds the same row. Methods that touch the
 * maps are synchronized on the class; the public readers that are not synchronized reach the maps
 * only through find, which is.
 */
public final class SystemDistributedKeyspace
{
    /** backup_task_state: by backup id and host. */
    private static final Map<List<Object>, BackupStatus> backupTasks = new LinkedHashMap<>();
    /** restore_task_state: by restore id and host. */
    private static final Map<List<Object>, RestoreStatus> restoreTasks = new LinkedHashMap<>();
    /** backups: by keyspace, store, backup id and node. */
    private static final Map<List<Object>, NodeBackupInfo> nodeBackups = new LinkedHashMap<>();

    private SystemDistributedKeyspace() {}

    public static synchronized void updateBackupState(BackupStatus status, UUID hostId)
    {
        // The key is (backup id, host id), so a later status for the same backup and host replaces
        // the earlier row. getBackupStatus must build its key in the same order.
        backupTasks.put(List.of(status.getBackupId(), hostId), status);
    }

    public static synchronized Optional<BackupStatus> getBackupStatus(String backupId, UUID hostId)
    {
        // An empty Optional means no status has been written for that backup on that host.
        return Optional.ofNullable(backupTasks.get(List.of(backupId, hostId)));
    }

    public static synchronized void updateRestoreStatus(RestoreStatus status)
    {
        restoreTasks.put(List.of(status.getRestoreId(), status.getHostId()), status);
    }

    public static synchronized Optional<RestoreStatus> getRestoreStatus(UUID restoreId, UUID hostId)
    {
        return Optional.ofNullable(restoreTasks.get(List.of(restoreId, hostId)));
    }

    public static synchronized void markBackupTasksAsAborted(UUID hostId)
    {
        // Only this host's rows still in RUNNING become aborted; k.get(1) is the host id part of
        // the key, and rows in any other state are kept unchanged.
        backupTasks.replaceAll((k, s) -> k.get(1).equals(hostId) && s.getState() == BackupStatus.State.RUNNING ? s.aborted() : s);
    }

    public static synchronized void markRestoreTasksAsAborted(UUID hostId)
    {
        restoreTasks.replaceAll((k, s) -> k.get(1).equals(hostId) && s.getState() == RestoreStatus.State.RUNNING ? s.aborted() : s);
    }

    public static synchronized boolean isStillRunning(String backupId)
    {
        // Scans the rows of every host, so the result stays true while any host still has this
        // backup in RUNNING.
        return backupTasks.values().stream().anyMatch(s -> s.getBackupId().equals(backupId) && s.getState() == BackupStatus.State.RUNNING);
    }

    private static List<Object> key(NodeBackupInfo info)
    {
        // List.of rejects null elements, so each of the four fields must be set before a node
        // backup is stored or looked up.
        return List.of(info.getKeyspace(), info.getStore(), info.getBackupId(), info.getNodeId());
    }

    public static synchronized void insertNodeBackupInformation(NodeBackupInfo info)
    {
        nodeBackups.put(key(info), info);
    }

    public static synchronized void markNodeBackupAsComplete(NodeBackupInfo info)
    {
        // put stores the COMPLETE row whether or not the node backup was inserted before.
        nodeBackups.put(key(info), info.withState(NodeBackupInfo.State.COMPLETE));
    }

    public static synchronized void deleteBackupInfoRecords(BackupInfo backup)
    {
        backup.getNodeBackups().forEach(n -> nodeBackups.remove(key(n)));
    }

    public static synchronized void updateBackupState(BackupInfo backup, NodeBackupInfo.State state)
    {
        // computeIfPresent changes only rows already stored; node backups of this BackupInfo that
        // were never inserted are skipped, not added.
        backup.getNodeBackups().forEach(n -> nodeBackups.computeIfPresent(key(n), (k, v) -> v.withState(state)));
    }

    public static synchronized void updateBackupState(BackupInfo backup, UUID node, NodeBackupInfo.State state)
    {
        backup.getNodeBackups().stream().filter(n -> n.getNodeId().equals(node))
              .forEach(n -> nodeBackups.computeIfPresent(key(n), (k, v) -> v.withState(state)));
    }

    /**
     * Returns a new list, so callers group and sort a snapshot outside the lock.
     */
    private static synchronized List<NodeBackupInfo> find(Predicate<NodeBackupInfo> filter)
    {
        return nodeBackups.values().stream().filter(filter).collect(Collectors.toList());
    }

    /** Node backups grouped into backups, by store and backup id, oldest first. */
    private static List<BackupInfo> group(List<NodeBackupInfo> infos)
    {
        Map<List<String>, List<NodeBackupInfo>> byBackup = new LinkedHashMap<>();
        // The grouping key leaves out keyspace, so callers filter by keyspace first. For example,
        // rows (s3store, b1, node A), (s3store, b1, node B) and (s3store, b2, node A) give two
        // groups: b1 with two rows and b2 with one.
        infos.forEach(n -> byBackup.computeIfAbsent(List.of(n.getStore(), n.getBackupId()), k -> new ArrayList<>()).add(n));
        // The sort is stable, so backups with the same backup time stay in insertion order.
        return byBackup.values().stream().map(BackupInfo::new)
                       .sorted(Comparator.comparingLong(BackupInfo::getBackupTime)).collect(Collectors.toList());
    }

    public static List<BackupInfo> getBackups(String keyspace)
    {
        return group(find(n -> n.getKeyspace().equals(keyspace)));
    }

    public static List<BackupInfo> getBackups(String keyspace, String store)
    {
        return group(find(n -> n.getKeyspace().equals(keyspace) && n.getStore().equals(store)));
    }

    public static List<BackupInfo> getBackupInfo(String backupId, String keyspace, String store)
    {
        return group(find(n -> n.getKeyspace().equals(keyspace) && n.getStore().equals(store) && n.getBackupId().equals(backupId)));
    }

    public static Optional<NodeBackupInfo> getNodeBackupInfo(String keyspace, String backupId, UUID nodeId, String store)
    {
        // The filter covers all four key fields, so at most one row can match.
        return find(n -> n.getKeyspace().equals(keyspace) && n.getBackupId().equals(backupId) && n.getNodeId().equals(nodeId)
                         && n.getStore().equals(store)).stream().findFirst();
    }

    public static List<NodeBackupInfo> getNodeBackupsInfo(String keyspace, UUID nodeId, String store)
    {
        return find(n -> n.getKeyspace().equals(keyspace) && n.getNodeId().equals(nodeId) && n.getStore().equals(store));
    }

    public static List<NodeBackupInfo> getNodeBackupsInfo(String keyspace, String store)
    {
        return find(n -> n.getKeyspace().equals(keyspace) && n.getStore().equals(store));
    }

    public static List<NodeBackupInfo> getNodeBackupsInfo(String keyspace, String store, String backupId)
    {
        return find(n -> n.getKeyspace().equals(keyspace) && n.getStore().equals(store) && n.getBackupId().equals(backupId));
    }
}
