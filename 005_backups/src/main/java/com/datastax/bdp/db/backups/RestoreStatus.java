/*
 * Keeps an immutable record of one restore task on one host. A task begins with started, which
 * sets RUNNING and the start time. Each end transition returns a new copy that keeps the same ids
 * and start time and adds an end time, an outcome state and a message.
 */
package com.datastax.bdp.db.backups;

import java.util.UUID;

import org.apache.cassandra.utils.time.ApolloTime;

/**
 * The state of one node's restore task, as recorded in the repository.
 */
public final class RestoreStatus
{
    public enum State { RUNNING, COMPLETED, FAILED, CANCELLED, ABORTED }

    private final UUID restoreId;
    private final UUID hostId;
    private final String backupId;
    private final String keyspace;
    private final State state;
    /**
     * Start and end are wall-clock milliseconds, and endTime stays 0 while the task is RUNNING.
     */
    private final long startTime;
    private final long endTime;
    private final String details;

    private RestoreStatus(UUID restoreId, UUID hostId, String backupId, String keyspace, State state, long startTime, long endTime, String details)
    {
        this.restoreId = restoreId;
        this.hostId = hostId;
        this.backupId = backupId;
        this.keyspace = keyspace;
        this.state = state;
        this.startTime = startTime;
        this.endTime = endTime;
        this.details = details;
    }

    public static RestoreStatus started(UUID restoreId, UUID hostId, String backupId, String keyspace)
    {
        return new RestoreStatus(restoreId, hostId, backupId, keyspace, State.RUNNING, ApolloTime.systemClockMillis(), 0, null);
    }

    /**
     * Stamps the end time at the moment of the call, so the task's elapsed time is endTime minus
     * startTime.
     */
    private RestoreStatus ended(State state, String details)
    {
        return new RestoreStatus(restoreId, hostId, backupId, keyspace, state, startTime, ApolloTime.systemClockMillis(), details);
    }

    public RestoreStatus completed()
    {
        return ended(State.COMPLETED, null);
    }

    public RestoreStatus failed(Throwable cause)
    {
        // String.valueOf turns a null exception message into the text "null", so details is never
        // null for a FAILED record.
        return ended(State.FAILED, String.valueOf(cause.getMessage()));
    }

    public RestoreStatus cancelled()
    {
        return ended(State.CANCELLED, "Cancelled");
    }

    public RestoreStatus aborted()
    {
        return ended(State.ABORTED, "The node stopped while the task ran");
    }

    public UUID getRestoreId()
    {
        return restoreId;
    }

    public UUID getHostId()
    {
        return hostId;
    }

    public String getBackupId()
    {
        return backupId;
    }

    public String getKeyspace()
    {
        return keyspace;
    }

    public State getState()
    {
        return state;
    }

    public String getDetails()
    {
        return details;
    }

    @Override
    public String toString()
    {
        // The details follow a colon only when present, for example RestoreStatus{<restoreId> of
        // b1, FAILED: disk full}, or RestoreStatus{<restoreId> of b1, COMPLETED} with none.
        return String.format("RestoreStatus{%s of %s, %s%s}", restoreId, backupId, state, details == null ? "" : ": " + details);
    }
}
