/*
 * Defines the three backup-service verbs and the single message version, each verb handing its
 * message to the node's backup service.
 */
package com.datastax.bdp.db.backups.net;

import java.util.function.Function;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.net.Verb;
import org.apache.cassandra.utils.versioning.Versioned;

/**
 * The messages the backup service sends between nodes; each runs its task on the receiving node.
 */
public final class BackupVerbs
{
    public enum BackupVersion
    {
        BACKUP_68;

        /**
         * Wraps a per-version factory in a Versioned keyed by this enum.
         */
        public static <T> Versioned<BackupVersion, T> versioned(Function<BackupVersion, ? extends T> creator)
        {
            return new Versioned<>(BackupVersion.class, creator);
        }
    }

    /**
     * The service is looked up when a message arrives, not when the verb is built.
     */
    public final Verb<RunBackupMessage> RUN_BACKUP = new Verb<>("RUN_BACKUP", m -> DatabaseDescriptor.getBackupService().runManualBackup(m));
    public final Verb<RestoreBackupMessage> RUN_RESTORE = new Verb<>("RUN_RESTORE", m -> DatabaseDescriptor.getBackupService().runRestore(m));
    public final Verb<CleanBackupsMessage> CLEAN_BACKUPS = new Verb<>("CLEAN_BACKUPS", m -> DatabaseDescriptor.getBackupService().runCleaning(m));
}
