/*
 * Unchecked exception that blob store operations throw on failure, built from a message, a cause,
 * or both.
 */
package com.datastax.bdp.db.backups.destinations;

/**
 * A blob store operation failed.
 */
public class BlobStoreException extends RuntimeException
{
    public BlobStoreException(String message)
    {
        super(message);
    }

    public BlobStoreException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public BlobStoreException(Throwable cause)
    {
        super(cause);
    }
}
