/*
 * Store error for a directory path that the blob store does not hold.
 */
package com.datastax.bdp.db.backups.destinations;

public class NoSuchDirectoryException extends BlobStoreException
{
    public NoSuchDirectoryException(String message)
    {
        super(message);
    }
}
