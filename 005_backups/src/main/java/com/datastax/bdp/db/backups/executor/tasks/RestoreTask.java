/*
 * Carries out one restore request on this node and records its progress in the repository as a
 * restore status: started, then completed, cancelled or failed. run picks the source node whose
 * files to use and reads that node's manifest from the store. For each table the request's schema
 * elements accept, it downloads the listed files into a directory beside the table's data
 * directory and imports them into the same-named table of the target keyspace. Any exception or
 * error is recorded in the status and rethrown.
 */
package com.datastax.bdp.db.backups.executor.tasks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;

import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.RemoteBackupDirectories;
import com.datastax.bdp.db.backups.RestoreStatus;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;
import com.datastax.bdp.db.backups.executor.OperationTask;
import com.datastax.bdp.db.backups.executor.RestoreException;
import com.datastax.bdp.db.backups.metadata.BackupMetadata;
import com.datastax.bdp.db.backups.net.RestoreBackupMessage;
import org.apache.cassandra.db.ColumnFamilyStore;
import org.apache.cassandra.db.Keyspace;
import org.apache.cassandra.io.util.FileUtils;
import org.apache.cassandra.metrics.BackupServiceMetrics;
import org.apache.cassandra.service.StorageService;

/**
 * Restores this node's part of a backup: downloads the files of the restored tables, as the
 * node's manifest lists them, and loads them into the target keyspace's tables. A node that was
 * not in the backup (a cloned cluster) restores the part of the first node that completed it.
 */
public final class RestoreTask extends OperationTask
{
    /**
     * Its id names the task, the restore status and the download directory.
     */
    private final RestoreBackupMessage request;
    private final BackupDestinationMetadata storeMetadata;
    private final BackupsRepository repository;
    private final BlobStoreFactory.Builder storeFactoryBuilder;
    private final BackupServiceMetrics metrics;

    private RestoreTask(RestoreBackupMessage request, BackupDestinationMetadata storeMetadata, BackupsRepository repository,
                        BlobStoreFactory.Builder storeFactoryBuilder, BackupServiceMetrics metrics)
    {
        super(Type.RESTORE);
        this.request = request;
        this.storeMetadata = storeMetadata;
        this.repository = repository;
        this.storeFactoryBuilder = storeFactoryBuilder;
        this.metrics = metrics;
    }

    public static RestoreTask create(RestoreBackupMessage request, BackupDestinationMetadata storeMetadata, BackupsRepository repository,
                                     BlobStoreFactory.Builder storeFactoryBuilder, BackupServiceMetrics metrics)
    {
        return new RestoreTask(request, storeMetadata, repository, storeFactoryBuilder, metrics);
    }

    public String getId()
    {
        return request.getId().toString();
    }

    public void run() throws Exception
    {
        UUID localHost = StorageService.instance.getLocalHostUUID();
        BackupInfo backup = request.getBackupInfo();
        // Recorded before any work, so the restore shows as started even if source selection fails
        // at once.
        RestoreStatus status = RestoreStatus.started(request.getId(), localHost, backup.getBackupId(), request.getTargetKeyspace());
        repository.updateRestoreStatus(status);
        Path download = null;
        try
        {
            // A node that completed the backup restores its own files; any other node takes the
            // completed node with the smallest UUID, so all such nodes pick the same source. With
            // no completed node, the RestoreException below is recorded as a failure.
            UUID source = backup.getCompletedNodes().contains(localHost)
                          ? localHost
                          : backup.getCompletedNodes().stream().sorted().findFirst()
                                  .orElseThrow(() -> new RestoreException("No node completed backup " + backup.getBackupId()));
            RemoteBackupDirectories directories = RemoteBackupDirectories.create(backup.getBackupId(), source.toString());
            Keyspace target = Keyspace.open(request.getTargetKeyspace());
            try (BlobStore store = storeFactoryBuilder.withMetadata(storeMetadata).build().newBlobStore())
            {
                // The manifest is read from the source node's directory; a missing manifest fails
                // the restore.
                BackupMetadata manifest = BackupMetadata.readFrom(directories.getManifestPath(), store, source.toString())
                                                        .orElseThrow(() -> new RestoreException("No manifest for backup " + backup.getBackupId()));
                // File lists are keyed by the backup's keyspace, while the files load into the
                // target keyspace's table of the same name, so a backup can be restored under
                // another keyspace name.
                for (Map.Entry<String, List<String>> table : manifest.getFiles(backup.getKeyspace()).entrySet())
                {
                    // Tables the request's schema elements do not accept are skipped without
                    // downloading anything.
                    if (!request.getSchemaElements().accept(table.getKey()))
                        continue;
                    ColumnFamilyStore cfs = target.getColumnFamilyStore(table.getKey());
                    // Downloads land in a sibling of the table's data directory named after the
                    // restore id, as ".restore-<id>"; createDirectories does nothing if the
                    // directory already exists.
                    download = Files.createDirectories(cfs.getDataDirectory().resolveSibling(".restore-" + request.getId()));
                    List<Path> files = new ArrayList<>();
                    for (String file : table.getValue())
                    {
                        // Checked before each file, so a cancel stops between downloads.
                        checkNotCancelled();
                        Path local = download.resolve(file);
                        store.downloadBlob(directories.getTablePath(backup.getKeyspace(), table.getKey()).resolve(file), local);
                        files.add(local);
                    }
                    // All of a table's files are imported in one call, once each of them has been
                    // downloaded.
                    cfs.importNewFiles(files);
                }
            }
            repository.updateRestoreStatus(status.completed());
            metrics.restoreCompleted();
        }
        catch (CancellationException e)
        {
            // This catch comes before the general one because CancellationException is an
            // Exception; without it, a cancel would be recorded as failed.
            repository.updateRestoreStatus(status.cancelled());
            throw e;
        }
        catch (Exception | Error e)
        {
            // Errors are caught as well, so any throwable leaves a failed status; it is then
            // rethrown unchanged.
            repository.updateRestoreStatus(status.failed(e));
            throw e;
        }
        finally
        {
            // Runs on success, cancel and failure; download stays null when no accepted table was
            // reached, so nothing is deleted.
            if (download != null)
                FileUtils.deleteRecursive(download.toFile(), true);
        }
    }
}
