/*
 * Records one node's backup task as an immutable value that moves from RUNNING to a final state by
 * copying. A task starts through forNewManualTask or forNewScheduledTask, with the current clock
 * time, an end time of 0 and empty metrics. completed, failed, cancelled and aborted each return a
 * new status through ended. That new status keeps the id, configuration, manual flag and start
 * time, and it stamps the end time. Equality looks only at the backup id and the state.
 */
package com.datastax.bdp.db.backups;

import java.util.Objects;

import com.datastax.bdp.db.backups.net.RunBackupMessage;
import org.apache.cassandra.utils.time.ApolloTime;

/**
 * The state of one node's backup task, as recorded in the repository.
 */
public final class BackupStatus
{
    public enum State { RUNNING, COMPLETED, FAILED, CANCELLED, ABORTED }

    private final String backupId;
    private final String configName;
    private final boolean manual;
    private final State state;
    private final long startTime;
    private final long endTime;
    private final BackupTaskMetrics metrics;
    private final String details;

    private BackupStatus(String backupId, String configName, boolean manual, State state, long startTime, long endTime,
                         BackupTaskMetrics metrics, String details)
    {
        this.backupId = backupId;
        this.configName = configName;
        this.manual = manual;
        this.state = state;
        this.startTime = startTime;
        this.endTime = endTime;
        this.metrics = metrics;
        this.details = details;
    }

    public static BackupStatus forNewManualTask(RunBackupMessage backup)
    {
        // The end time stays 0 until ended is called.
        return new BackupStatus(backup.getBackupId(), backup.getConfigName(), true, State.RUNNING, ApolloTime.systemClockMillis(), 0, BackupTaskMetrics.EMPTY, null);
    }

    public static BackupStatus forNewScheduledTask(String backupId, String configName)
    {
        return new BackupStatus(backupId, configName, false, State.RUNNING, ApolloTime.systemClockMillis(), 0, BackupTaskMetrics.EMPTY, null);
    }

    /**
     * This is the only path to a final state; the start time carries over unchanged, so the task's
     * duration is endTime minus startTime.
     */
    private BackupStatus ended(State state, BackupTaskMetrics metrics, String details)
    {
        return new BackupStatus(backupId, configName, manual, state, startTime, ApolloTime.systemClockMillis(), metrics, details);
    }

    public BackupStatus completed(BackupTaskMetrics metrics)
    {
        return ended(State.COMPLETED, metrics, null);
    }

    public BackupStatus failed(BackupTaskMetrics metrics, Throwable cause)
    {
        // String.valueOf turns a null message into the text "null", so details is never null for a
        // failure.
        return ended(State.FAILED, metrics, String.valueOf(cause.getMessage()));
    }

    public BackupStatus cancelled(BackupTaskMetrics metrics)
    {
        return ended(State.CANCELLED, metrics, "Cancelled");
    }

    public BackupStatus aborted()
    {
        // Keeps the metrics recorded so far, because no new figures are passed in.
        return ended(State.ABORTED, metrics, "The node stopped while the task ran");
    }

    public String getBackupId()
    {
        return backupId;
    }

    public String getConfigName()
    {
        return configName;
    }

    public boolean isManual()
    {
        return manual;
    }

    public State getState()
    {
        return state;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public BackupTaskMetrics getMetrics()
    {
        return metrics;
    }

    public String getDetails()
    {
        return details;
    }

    @Override
    public String toString()
    {
        return String.format("BackupStatus{%s, config=%s, %s%s}", backupId, configName, state, details == null ? "" : ": " + details);
    }

    @Override
    public boolean equals(Object o)
    {
        // Two statuses of one task in one state are equal whatever their times, metrics or
        // details, and hashCode uses the same two fields.
        return o instanceof BackupStatus && backupId.equals(((BackupStatus) o).backupId) && state == ((BackupStatus) o).state;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(backupId, state);
    }
}
