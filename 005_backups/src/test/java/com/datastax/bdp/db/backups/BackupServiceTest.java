/*
 * Runs the backup service end to end against a local S3 store that keeps its objects in a
 * temporary directory. The tests cover the store statements, rejected store settings, a backup and
 * its restore, a backup of an unknown configuration, cancelling, and cleaning by retention. One
 * node with keyspace shop and table orders, one store and one service are set up once for the
 * whole class, so every test shares the service, its repository and the orders data directory.
 * Each test uses its own store and bucket names, so their rows and objects do not collide.
 * Statements run synchronously through run(); backups and cleaning return futures the tests wait
 * on, and restores are polled through SystemDistributedKeyspace.
 */
package com.datastax.bdp.db.backups;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.datastax.bdp.db.backups.net.CleanBackupsMessage;
import com.datastax.bdp.db.backups.net.RunBackupMessage;
import com.datastax.bdp.db.backups.scheduling.CronTab;
import com.datastax.bdp.db.backups.statements.AbstractBackupStatement;
import com.datastax.bdp.db.backups.statements.AlterStoreStatement;
import com.datastax.bdp.db.backups.statements.CreateBackupStoreStatement;
import com.datastax.bdp.db.backups.statements.ListBackupStoresStatement;
import com.datastax.bdp.db.backups.statements.RestoreBackupStatement;
import com.datastax.bdp.db.backups.statements.StoreProperties;
import org.apache.cassandra.config.BackupServiceConfig;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.db.ColumnFamilyStore;
import org.apache.cassandra.db.Keyspace;
import org.apache.cassandra.db.marshal.MapType;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.db.marshal.UUIDType;
import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.exceptions.InvalidRequestException;
import org.apache.cassandra.repair.SystemDistributedKeyspace;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.KeyspaceParams;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.schema.Tables;
import org.apache.cassandra.service.StorageService;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.apache.cassandra.utils.UnmodifiableArrayList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import stubs.s3.S3Store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The backup service's jobs on the stand-in node, with an S3 store stand-in: the store
 * statements, a backup, its restore, cleaning by retention and cancelling.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class BackupServiceTest
{
    /**
     * Static and shared by every test. It holds the node's data under node/, the staging area
     * under staging/, and the store's objects under s3/<bucket>/, which the file assertions read.
     */
    @TempDir
    static Path dir;
    private S3Store store;
    private BackupService service;
    private ColumnFamilyStore orders;

    @BeforeAll
    void startNode() throws Exception
    {
        // Set before the keyspace is created, so the node's data lies in the temporary directory.
        System.setProperty("cassandra.storagedir", dir.resolve("node").toString());
        // Port 0 lets the system pick a free port; s3Settings reads the chosen port back through
        // store.port().
        store = S3Store.start(new InetSocketAddress("127.0.0.1", 0), dir.resolve("s3"));
        TableMetadata table = TableMetadata.builder("shop", "orders").addPartitionKeyColumn("id", UUIDType.instance).build();
        StorageService.instance.maybeAddOrUpdateKeyspace(KeyspaceMetadata.create("shop", KeyspaceParams.simple(1), Tables.of(table)),
                                                         UnmodifiableArrayList.emptyList(), 0).blockingAwait();
        orders = Keyspace.open("shop").getColumnFamilyStore("orders");
        Files.createDirectories(orders.getDataDirectory());
        // The single data file holds "order 1", which backupAndRestore checks after the restore.
        Files.writeString(orders.getDataDirectory().resolve("nb-1-big-Data.db"), "order 1");

        BackupServiceConfig config = new BackupServiceConfig();
        config.enabled = true;
        config.staging_directory = dir.resolve("staging").toString();
        // Lowered from its default of 5 to 0.
        config.backups_max_retry_attempts = 0;
        service = BackupService.fromConfiguration(config);
        DatabaseDescriptor.setBackupService(service);
        service.setup();
    }

    @AfterAll
    void stopNode()
    {
        // The service is shut down before the store it writes to is closed.
        service.shutdown();
        store.close();
    }

    private Map<String, String> s3Settings(String bucket)
    {
        // A mutable map, so tests can add store settings before creating the store.
        Map<String, String> settings = new HashMap<>();
        settings.put("bucket", bucket);
        // Points the store at the port the local S3 store was given at startup.
        settings.put("endpoint", "http://127.0.0.1:" + store.port());
        settings.put("access_key", "local");
        settings.put("secret_key", "local");
        return settings;
    }

    private static ResultMessage run(AbstractBackupStatement statement)
    {
        statement.validate(null);
        return statement.execute(null, null, System.nanoTime()).blockingGet();
    }

    private BackupConfiguration configuration(String name, String store)
    {
        // getBackupStores looks the store up by name, so the store must be created before the
        // configuration.
        BackupConfiguration configuration = BackupConfiguration.builder().withName(name).withTargetKeyspace("shop")
                                                               .withFrequency(CronTab.parse("0 2 * * *"))
                                                               .withStores(service.getRepository().getBackupStores(List.of(store)))
                                                               .build();
        // Registering the configuration lets runManualBackup find it by name.
        service.getRepository().createConfiguration(configuration);
        return configuration;
    }

    @Test
    void createAlterAndListStores()
    {
        run(new CreateBackupStoreStatement("listed", "S3BlobStore", new StoreProperties(s3Settings("listed")), false));
        // IF NOT EXISTS leaves the existing store as it is; without it the statement fails.
        Map<String, String> other = s3Settings("elsewhere");
        // The store exists and the if-not-exists flag is set, so the new bucket is ignored; the
        // next assertion sees the bucket still "listed".
        run(new CreateBackupStoreStatement("listed", "S3BlobStore", new StoreProperties(other), true));
        assertEquals("listed", service.getRepository().getBackupStore("listed").get().getSettings().get("bucket"));
        // The same statement without the flag fails with InvalidRequestException.
        assertThrows(InvalidRequestException.class, () -> run(new CreateBackupStoreStatement("listed", "S3BlobStore", new StoreProperties(other), false)));

        run(new AlterStoreStatement("listed", new StoreProperties(Map.of("retention_number", "2"))));
        // Other tests create stores too, so the loop below picks the row whose first column is
        // "listed" and decodes its settings from the third column.
        ResultMessage.Rows rows = (ResultMessage.Rows) run(new ListBackupStoresStatement());
        Map<String, String> listed = null;
        for (List<ByteBuffer> row : rows.result.rows)
            if (UTF8Type.instance.compose(row.get(0)).equals("listed"))
                listed = MapType.getInstance(UTF8Type.instance, UTF8Type.instance, true).compose(row.get(2));
        assertEquals("2", listed.get("retention_number"));
        // The test never sets service_request_policy, yet the listed settings show it as
        // V2_TO_V1_FALLBACK.
        assertEquals("V2_TO_V1_FALLBACK", listed.get("service_request_policy"));

        // Altering a store that does not exist fails.
        assertThrows(InvalidRequestException.class, () -> run(new AlterStoreStatement("missing", new StoreProperties(Map.of()))));
    }

    @Test
    void invalidStoresAreNotCreated()
    {
        Map<String, String> unknown = s3Settings("unknown");
        // An unknown setting key makes the create fail with ConfigurationException.
        unknown.put("colour", "blue");
        assertThrows(ConfigurationException.class, () -> run(new CreateBackupStoreStatement("bad1", "S3BlobStore", new StoreProperties(unknown), false)));
        Map<String, String> withRegion = s3Settings("region");
        // A region setting is also rejected.
        withRegion.put("region", "eu-west-1");
        assertThrows(ConfigurationException.class, () -> run(new CreateBackupStoreStatement("bad2", "S3BlobStore", new StoreProperties(withRegion), false)));
        run(new CreateBackupStoreStatement("first", "S3BlobStore", new StoreProperties(s3Settings("shared")), false));
        // A second store on the bucket already used by store "first" is rejected.
        assertThrows(ConfigurationException.class, () -> run(new CreateBackupStoreStatement("second", "S3BlobStore", new StoreProperties(s3Settings("shared")), false)));
        // Failed creates leave no store behind under either name.
        assertFalse(service.getRepository().getBackupStore("bad1").isPresent());
        assertFalse(service.getRepository().getBackupStore("second").isPresent());
    }

    @Test
    void backupAndRestore() throws Exception
    {
        Map<String, String> settings = s3Settings("main");
        // The fewest retries allowed: the client makes the first try alone.
        settings.put("max_error_retry", "0");
        run(new CreateBackupStoreStatement("main", "S3BlobStore", new StoreProperties(settings), false));
        configuration("shop_main", "main");
        // The 30-second bound keeps a stuck backup from hanging the test.
        service.runManualBackup(new RunBackupMessage("shop_main-1", "shop_main")).get(30, TimeUnit.SECONDS);
        UUID host = StorageService.instance.getLocalHostUUID();
        assertEquals(BackupStatus.State.COMPLETED, SystemDistributedKeyspace.getBackupStatus("shop_main-1", host).get().getState());
        assertTrue(Files.exists(dir.resolve("s3/main/snapshots/" + host + "/shop_main-1/data/shop/orders/nb-1-big-Data.db")));

        for (Path file : orders.getDataFiles())
            Files.delete(file);
        // Restores the whole keyspace shop from store main after its data files were deleted.
        ResultMessage.Rows result = (ResultMessage.Rows) run(RestoreBackupStatement.regular("shop_main-1", null, List.of(SchemaElement.keyspace("shop")), "main", false));
        UUID restoreId = UUIDType.instance.compose(result.result.rows.get(0).get(0));
        RestoreStatus status = awaitRestore(restoreId, host);
        // The status text is the failure message, so a failed restore shows its details.
        assertEquals(RestoreStatus.State.COMPLETED, status.getState(), String.valueOf(status));
        ColumnFamilyStore restored = Keyspace.open("shop").getColumnFamilyStore("orders");
        // The restored file has the content written in startNode.
        assertEquals("order 1", Files.readString(restored.getDataFiles().get(0)));

        // A backup id the store does not have is rejected.
        assertThrows(InvalidRequestException.class,
                     () -> run(RestoreBackupStatement.regular("no-such-backup", null, List.of(SchemaElement.keyspace("shop")), "main", false)));
        // Naming table payments, which the backup does not contain, is rejected.
        assertThrows(InvalidRequestException.class,
                     () -> run(RestoreBackupStatement.regular("shop_main-1", null, List.of(SchemaElement.table("shop", "payments")), "main", false)));
    }

    private static RestoreStatus awaitRestore(UUID restoreId, UUID host) throws InterruptedException
    {
        // 600 polls of 50 ms allow about 30 seconds before the test fails.
        for (int i = 0; i < 600; i++)
        {
            RestoreStatus status = SystemDistributedKeyspace.getRestoreStatus(restoreId, host).orElse(null);
            // null means no status row yet, and RUNNING means the restore has not ended; both keep
            // polling.
            if (status != null && status.getState() != RestoreStatus.State.RUNNING)
                return status;
            Thread.sleep(50);
        }
        throw new AssertionError("restore did not end");
    }

    @Test
    void backupOfUnknownConfigurationFails()
    {
        // No configuration named "nothing" exists. The future fails with an ExecutionException
        // whose cause is an IllegalStateException, and the host's status row still records FAILED.
        Future<?> backup = service.runManualBackup(new RunBackupMessage("nothing-1", "nothing"));
        assertInstanceOf(IllegalStateException.class, assertThrows(ExecutionException.class, backup::get).getCause());
        assertEquals(BackupStatus.State.FAILED,
                     SystemDistributedKeyspace.getBackupStatus("nothing-1", StorageService.instance.getLocalHostUUID()).get().getState());
    }

    @Test
    void cancelledBackupStops() throws Exception
    {
        // At 1 MB/s, three more 1 MB files keep the backup busy long enough to cancel it.
        Map<String, String> settings = s3Settings("slow");
        // Caps the transfer rate at 1 MB per second.
        settings.put("transfer_rate_limit_mbs", "1");
        run(new CreateBackupStoreStatement("slow", "S3BlobStore", new StoreProperties(settings), false));
        configuration("shop_slow", "slow");
        for (int i = 2; i < 6; i++)
            Files.write(orders.getDataDirectory().resolve("nb-" + i + "-big-Data.db"), new byte[1 << 20]);
        try
        {
            Future<?> backup = service.runManualBackup(new RunBackupMessage("shop_slow-1", "shop_slow"));
            UUID host = StorageService.instance.getLocalHostUUID();
            // Waits, with no time limit, until the backup has written a status row, so the cancel
            // reaches a backup that has started.
            while (!SystemDistributedKeyspace.getBackupStatus("shop_slow-1", host).isPresent())
                Thread.sleep(10);
            service.cancelBackup("shop_slow-1");
            // get() on the cancelled future throws CancellationException.
            assertThrows(CancellationException.class, () -> backup.get(30, TimeUnit.SECONDS));
            // The status row of the cancelled backup ends as CANCELLED.
            assertEquals(BackupStatus.State.CANCELLED, SystemDistributedKeyspace.getBackupStatus("shop_slow-1", host).get().getState());
        }
        finally
        {
            // Removes the extra files even when an assertion fails, so later tests that share the
            // orders directory see only nb-1.
            for (int i = 2; i < 6; i++)
                Files.deleteIfExists(orders.getDataDirectory().resolve("nb-" + i + "-big-Data.db"));
        }
    }

    @Test
    void cleaningDeletesBackupsBeyondRetention() throws Exception
    {
        Map<String, String> settings = s3Settings("kept");
        // The store keeps one backup, so after two backups the first is beyond retention.
        settings.put("retention_number", "1");
        // Two keys a page: the listing that cleaning deletes from takes several pages.
        settings.put("max_keys_per_page_in_blob_store", "2");
        run(new CreateBackupStoreStatement("kept", "S3BlobStore", new StoreProperties(settings), false));
        configuration("shop_kept", "kept");
        UUID host = StorageService.instance.getLocalHostUUID();
        service.runManualBackup(new RunBackupMessage("shop_kept-1", "shop_kept")).get(30, TimeUnit.SECONDS);
        // The 5 ms pause makes the second backup start later than the first.
        Thread.sleep(5);
        service.runManualBackup(new RunBackupMessage("shop_kept-2", "shop_kept")).get(30, TimeUnit.SECONDS);

        // Cleans backups of keyspace shop in store kept.
        service.runCleaning(new CleanBackupsMessage("kept", "shop")).get(30, TimeUnit.SECONDS);
        // Every object of the expired backup is gone, its folders with them.
        assertFalse(Files.exists(dir.resolve("s3/kept/snapshots/" + host + "/shop_kept-1")));
        // The second backup's manifest is still in the store.
        assertTrue(Files.exists(dir.resolve("s3/kept/snapshots/" + host + "/shop_kept-2/manifest.json")));
        // The repository marks the first backup deleted and keeps the second.
        assertTrue(service.getRepository().getBackupInfo("shop_kept-1", "shop", "kept").get().isDeleted());
        assertFalse(service.getRepository().getBackupInfo("shop_kept-2", "shop", "kept").get().isDeleted());
    }
}
