package com.datastax.bdp.db.backups.net;

/**
 * Asks a node to back up a configuration's keyspace now, under the given backup id.
 */
public final class RunBackupMessage
{
    private final String backupId;
    private final String configName;

    public RunBackupMessage(String backupId, String configName)
    {
        this.backupId = backupId;
        this.configName = configName;
    }

    public String getBackupId()
    {
        return backupId;
    }

    public String getConfigName()
    {
        return configName;
    }

    @Override
    public String toString()
    {
        return "RunBackupMessage{" + backupId + ", config=" + configName + "}";
    }
}
