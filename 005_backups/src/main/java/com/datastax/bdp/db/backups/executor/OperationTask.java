package com.datastax.bdp.db.backups.executor;

import java.util.concurrent.CancellationException;

/**
 * A task the {@link OperationExecutor} runs. cancel() marks it; the task stops at its next
 * check, between files.
 */
public abstract class OperationTask implements Operation
{
    private final Type type;
    private volatile boolean cancelled;

    protected OperationTask(Type type)
    {
        this.type = type;
    }

    public Type getType()
    {
        return type;
    }

    /** Runs the operation once; throws CancellationException when cancelled. */
    public abstract void run() throws Exception;

    /** For a scheduled task, when it next runs after the given time; -1 for a one-shot task. */
    public long nextExecutionTime(long afterMillis)
    {
        return -1;
    }

    /** How many times a failed run is retried, and the wait before each retry. */
    public int maxRetries()
    {
        return 0;
    }

    public long retryDelayMillis(int retry)
    {
        return 0;
    }

    /** Called before each run, including retries and scheduled runs. */
    protected void prepareRun()
    {
        cancelled = false;
    }

    public void cancel()
    {
        cancelled = true;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    protected void checkNotCancelled()
    {
        if (cancelled || Thread.currentThread().isInterrupted())
            throw new CancellationException(String.format("%s %s was cancelled", getType(), getId()));
    }

    @Override
    public String toString()
    {
        return getType() + " " + getId();
    }
}
