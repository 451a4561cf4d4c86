/*
 * Stands in for the node's part in running the backup service: the node reads its backup_service
 * settings, sets up the service, and runs the backup statements its CQL parser builds. Here a
 * keyspace "shop" with a table "orders" of two data files is backed up to an S3 store at the
 * given endpoint (default http://127.0.0.1:9000, bucket "backups"), its files are lost, and the
 * backup is restored. A second backup then leaves the first beyond the store's retention of one,
 * and cleaning deletes it. Data lies under the system property cassandra.storagedir (default
 * data/node).
 */
package org.apache.cassandra.service;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.datastax.bdp.db.backups.BackupConfiguration;
import com.datastax.bdp.db.backups.BackupService;
import com.datastax.bdp.db.backups.RestoreStatus;
import com.datastax.bdp.db.backups.SchemaElement;
import com.datastax.bdp.db.backups.net.CleanBackupsMessage;
import com.datastax.bdp.db.backups.net.RunBackupMessage;
import com.datastax.bdp.db.backups.scheduling.CronTab;
import com.datastax.bdp.db.backups.statements.AlterStoreStatement;
import com.datastax.bdp.db.backups.statements.CreateBackupStoreStatement;
import com.datastax.bdp.db.backups.statements.ListBackupStoresStatement;
import com.datastax.bdp.db.backups.statements.RestoreBackupStatement;
import com.datastax.bdp.db.backups.statements.StoreProperties;
import com.google.common.collect.ImmutableMap;
import org.apache.cassandra.config.BackupServiceConfig;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.db.ColumnFamilyStore;
import org.apache.cassandra.db.Keyspace;
import org.apache.cassandra.db.marshal.MapType;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.db.marshal.UUIDType;
import org.apache.cassandra.repair.SystemDistributedKeyspace;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.KeyspaceParams;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.schema.Tables;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.apache.cassandra.utils.UnmodifiableArrayList;

/**
 * Drives the backup service from a main method in the order a node would use it: create the data,
 * start the service, run the store statements, then back up, restore, back up again and clean. It
 * exits with 0 only when the restore completed and cleaning removed the right backup.
 */
public final class BackupServiceExample
{
    public static void main(String[] args) throws Exception
    {
        // The first two arguments, when given, override the store's endpoint and bucket.
        String endpoint = args.length > 0 ? args[0] : "http://127.0.0.1:9000";
        String bucket = args.length > 1 ? args[1] : "backups";

        // The node's data: keyspace shop, table orders, two data files.
        TableMetadata orders = TableMetadata.builder("shop", "orders").addPartitionKeyColumn("id", UUIDType.instance)
                                            .addRegularColumn("item", UTF8Type.instance).build();
        // Registers keyspace shop with replication factor 1. blockingAwait waits for the schema
        // change, so Keyspace.open on the next line can find the table.
        StorageService.instance.maybeAddOrUpdateKeyspace(KeyspaceMetadata.create("shop", KeyspaceParams.simple(1), Tables.of(orders)),
                                                         UnmodifiableArrayList.emptyList(), 0).blockingAwait();
        ColumnFamilyStore table = Keyspace.open("shop").getColumnFamilyStore("orders");
        // The table's data directory may not exist yet, so it is created before the two data files
        // are written.
        Path dataDir = Files.createDirectories(table.getDataDirectory());
        Files.writeString(dataDir.resolve("nb-1-big-Data.db"), "order 1: keyboard\n");
        Files.writeString(dataDir.resolve("nb-2-big-Data.db"), "order 2: screen\n");

        // The backup_service settings, and the service the node starts from them.
        BackupServiceConfig config = new BackupServiceConfig();
        config.enabled = true;
        // Staging files go in a backups_staging folder under the node's data directory.
        config.staging_directory = StorageService.instance.getDataDirectory().resolve("backups_staging").toString();
        BackupService service = BackupService.fromConfiguration(config);
        // Statements check the service through DatabaseDescriptor.getBackupService() in validate,
        // so it is registered here before any statement runs.
        DatabaseDescriptor.setBackupService(service);
        service.setup();

        Map<String, String> settings = ImmutableMap.of("bucket", bucket, "endpoint", endpoint,
                                                       "access_key", "local", "secret_key", "local");
        // The first create makes the store. The second carries the if-not-exists flag, so it
        // leaves the existing store as it is instead of failing.
        run(new CreateBackupStoreStatement("s3store", "S3BlobStore", new StoreProperties(settings), false));
        System.out.println("CREATE BACKUP STORE s3store: done");
        run(new CreateBackupStoreStatement("s3store", "S3BlobStore", new StoreProperties(settings), true));
        System.out.println("CREATE BACKUP STORE IF NOT EXISTS s3store: nothing to do");
        // Keeping one backup is what lets the cleaning step at the end delete the first backup.
        run(new AlterStoreStatement("s3store", new StoreProperties(ImmutableMap.of("retention_number", "1"))));
        System.out.println("ALTER BACKUP STORE s3store: retention_number = 1");
        ResultMessage.Rows rows = (ResultMessage.Rows) run(new ListBackupStoresStatement());
        // Decodes the third column, the store's settings, as a map of text to text.
        MapType<String, String> mapType = MapType.getInstance(UTF8Type.instance, UTF8Type.instance, true);
        // Each row prints the first two text columns and then the settings map.
        for (List<ByteBuffer> row : rows.result.rows)
            System.out.println("LIST BACKUP STORES: " + UTF8Type.instance.compose(row.get(0)) + " " + UTF8Type.instance.compose(row.get(1))
                               + " " + mapType.compose(row.get(2)));

        // The daily schedule is not waited for: both backups below are started by hand through
        // runManualBackup.
        service.getRepository().createConfiguration(BackupConfiguration.builder().withName("shop_daily").withTargetKeyspace("shop")
                                                                     .withFrequency(CronTab.parse("0 2 * * *"))
                                                                     .withStores(service.getRepository().getBackupStores(List.of("s3store")))
                                                                     .build());
        // The id is the configuration name plus the current time in milliseconds, so the second
        // backup gets a different id.
        String backupId = "shop_daily-" + System.currentTimeMillis();
        // get() blocks until the backup ends and rethrows its failure, which ends main.
        service.runManualBackup(new RunBackupMessage(backupId, "shop_daily")).get();
        System.out.println("Backup " + backupId + " of keyspace shop written to s3store");

        // Deleting every data file leaves the restore as the only way to get the orders back.
        for (Path file : table.getDataFiles())
            Files.delete(file);
        System.out.println("Data files lost: " + table.getDataFiles().size() + " left");

        // The restore runs asynchronously; the statement returns a row whose first column is the
        // restore id, which is used to poll its status.
        ResultMessage.Rows restore = (ResultMessage.Rows) run(RestoreBackupStatement.regular(backupId, null, List.of(SchemaElement.keyspace("shop")), "s3store", false));
        UUID restoreId = UUIDType.instance.compose(restore.result.rows.get(0).get(0));
        RestoreStatus status;
        // Polls every 50 ms until a status row exists and has left RUNNING. Unlike the test's
        // awaitRestore, this loop has no time limit.
        while ((status = SystemDistributedKeyspace.getRestoreStatus(restoreId, StorageService.instance.getLocalHostUUID()).orElse(null)) == null
               || status.getState() == RestoreStatus.State.RUNNING)
            Thread.sleep(50);
        System.out.println("RESTORE " + backupId + ": " + status);
        // The table is looked up again so the listing shows the files the restore wrote back.
        for (Path file : Keyspace.open("shop").getColumnFamilyStore("orders").getDataFiles())
            System.out.print("  " + file.getFileName() + ": " + new String(Files.readAllBytes(file), StandardCharsets.UTF_8));

        // A second backup: the store keeps one, so cleaning deletes the first.
        String secondId = "shop_daily-" + System.currentTimeMillis();
        // The store now holds two backups against a retention of one, so the first is beyond
        // retention.
        service.runManualBackup(new RunBackupMessage(secondId, "shop_daily")).get();
        System.out.println("Backup " + secondId + " of keyspace shop written to s3store");
        service.runCleaning(new CleanBackupsMessage("s3store", "shop")).get();
        // Optional.get() throws if either backup's record is missing. cleaned is true only when
        // the first backup is marked deleted and the second is not.
        boolean cleaned = service.getRepository().getBackupInfo(backupId, "shop", "s3store").get().isDeleted()
                          && !service.getRepository().getBackupInfo(secondId, "shop", "s3store").get().isDeleted();
        System.out.println("Cleaning s3store/shop: " + backupId + (cleaned ? " deleted, " + secondId + " kept" : " not cleaned"));
        service.shutdown();
        // System.exit also stops any threads still running after shutdown.
        System.exit(status.getState() == RestoreStatus.State.COMPLETED && cleaned ? 0 : 1);
    }

    /**
     * Runs a statement synchronously, the way the node would: validate first, then execute.
     * blockingGet waits for the single result. Null is passed for the query state and options.
     */
    private static ResultMessage run(com.datastax.bdp.db.backups.statements.AbstractBackupStatement statement)
    {
        statement.validate(null);
        return statement.execute(null, null, System.nanoTime()).blockingGet();
    }
}
