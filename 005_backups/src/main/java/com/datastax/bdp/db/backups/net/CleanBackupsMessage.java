package com.datastax.bdp.db.backups.net;

/**
 * Asks a node to delete, from one store, the backups of a keyspace that its retention policy no longer keeps.
 */
public final class CleanBackupsMessage
{
    private final String storeName;
    private final String keyspace;

    public CleanBackupsMessage(String storeName, String keyspace)
    {
        this.storeName = storeName;
        this.keyspace = keyspace;
    }

    public String getStoreName()
    {
        return storeName;
    }

    public String getKeyspace()
    {
        return keyspace;
    }
}
