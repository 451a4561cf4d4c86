/*
 * Changes the settings of a backup store that already exists. Execution is deferred inside a
 * Single: the stored metadata is fetched, with a request validation error if the name is unknown.
 * The statement's settings are then applied, and any settings still missing are filled with the
 * defaults used for stores loaded from disk. A blob store is built from the result and validated
 * before the repository is updated.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.BackupService;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;

import io.reactivex.Single;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * Backup store alteration statement.
 */
public final class AlterStoreStatement extends AbstractBackupStatement
{
    private final String name;
    private final Map<String, String> settings;

    public AlterStoreStatement(String name, StoreProperties properties)
    {
        Objects.requireNonNull(name);

        this.name = name;
        // Only the destination settings are kept from the properties.
        this.settings = properties.getDestinationSettings();
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.ALTER_BACKUP_STORE;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        return Single.fromCallable(() ->
        {
            BackupsRepository repository = DatabaseDescriptor.getBackupsRepository();
            BackupDestinationMetadata destination = checkAndGetStore(name);

            // The statement's settings are applied to the stored metadata, not to a fresh one.
            BackupDestinationMetadata alteredDestination = destination.withNewSettings(settings);
            // Missing settings get the load-from-disk defaults, treating them as values the
            // existing store already had, unlike the new-store defaults used at creation.
            alteredDestination = alteredDestination.withNewSettings(alteredDestination.createMissingSettingsOnLoadFromDisk());

            // Now that we have the final list of settings, try to create the BlobStore to ensure we can access it.
            BackupService service = DatabaseDescriptor.getBackupService();
            BlobStoreFactory storeFactory = service.builder().withMetadata(alteredDestination).build();
            // If validation throws, updateStore is never reached and the stored entry stays as it
            // was.
            storeFactory.validate();

            repository.updateStore(alteredDestination);

            return new ResultMessage.Void();
        });
    }

    private BackupDestinationMetadata checkAndGetStore(String storeName)
    {
        Optional<BackupDestinationMetadata> maybeDestination = DatabaseDescriptor.getBackupsRepository()
                                                                                 .getBackupStore(storeName);
        // checkTrue throws with the formatted message when the store is absent, so the get below
        // always has a value.
        RequestValidations.checkTrue(maybeDestination.isPresent(),
                                     "The backup store %s does not exists", storeName);

        return maybeDestination.get();
    }
}
