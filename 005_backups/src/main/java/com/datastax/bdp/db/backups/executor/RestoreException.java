/*
 * Unchecked exception meaning a restore cannot continue, optionally carrying the underlying cause.
 */
package com.datastax.bdp.db.backups.executor;

/**
 * A restore cannot go on.
 */
public class RestoreException extends RuntimeException
{
    public RestoreException(String message)
    {
        super(message);
    }

    public RestoreException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
