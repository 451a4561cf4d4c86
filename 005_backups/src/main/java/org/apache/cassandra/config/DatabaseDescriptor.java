/*
 * Stand-in for the node's DatabaseDescriptor: the members the backup service reads (its service
 * and repository are fork-only). It lives here, not in stubs/, because it names this part's
 * BackupService. The node sets the service up with setBackupService().
 */
package org.apache.cassandra.config;

import com.datastax.bdp.db.backups.BackupService;
import com.datastax.bdp.db.backups.BackupsRepository;
import org.apache.cassandra.dht.IPartitioner;
import org.apache.cassandra.dht.Murmur3Partitioner;
import org.apache.cassandra.locator.IEndpointSnitch;
import org.apache.cassandra.locator.SimpleSnitch;

public final class DatabaseDescriptor
{
    private static volatile BackupService backupService;
    private static final IEndpointSnitch snitch = new SimpleSnitch();

    private DatabaseDescriptor() {}

    public static void setBackupService(BackupService service)
    {
        backupService = service;
    }

    public static BackupService getBackupService()
    {
        return backupService;
    }

    public static BackupsRepository getBackupsRepository()
    {
        return backupService.getRepository();
    }

    public static IPartitioner getPartitioner()
    {
        return Murmur3Partitioner.instance;
    }

    public static IEndpointSnitch getEndpointSnitch()
    {
        return snitch;
    }
}
