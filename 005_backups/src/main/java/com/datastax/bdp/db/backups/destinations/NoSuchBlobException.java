/*
 * Unchecked-or-checked store error for a blob path with nothing stored there.
 */
package com.datastax.bdp.db.backups.destinations;

public class NoSuchBlobException extends BlobStoreException
{
    public NoSuchBlobException(String message)
    {
        super(message);
    }
}
