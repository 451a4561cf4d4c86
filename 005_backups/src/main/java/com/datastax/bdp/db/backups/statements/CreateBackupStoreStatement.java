/*
 * Creates a backup store from a name, blob store class name and settings. The metadata is built
 * once in the constructor, with missing settings filled by the defaults meant for new stores. At
 * execution, deferred inside a Single, the repository is searched by name. An existing store is
 * either left untouched, under IF NOT EXISTS, or rejected with a validation error. Otherwise a
 * blob store is built from the metadata and validated, and only then is the store saved.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.BackupService;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;

import io.reactivex.Single;

import java.util.Objects;
import java.util.Optional;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * Backup store creation statement.
 */
public final class CreateBackupStoreStatement extends AbstractBackupStatement
{
    private final String name;
    private final BackupDestinationMetadata destination;
    private final boolean ifNotExists;

    public CreateBackupStoreStatement(String name,
                                      String blobStoreClassName,
                                      StoreProperties properties,
                                      boolean ifNotExists)
    {
        Objects.requireNonNull(name);
        Objects.requireNonNull(blobStoreClassName);
        Objects.requireNonNull(properties);

        this.name = name;

        // The factory picks the metadata type from the blob store class name and attaches the
        // given settings.
        BackupDestinationMetadata destination = BackupDestinationMetadata.BackupDestinationMetadataFactory.getInstance(name,
                                                                                                                 blobStoreClassName,
                                                                                                                 properties.getDestinationSettings());

        // Settings are completed here, so every execution saves and validates the same metadata.
        this.destination = destination.withNewSettings(destination.createMissingSettingsOnNewStoreCreation());
        this.ifNotExists = ifNotExists;
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.CREATE_BACKUP_STORE;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        return Single.fromCallable(() ->
                                   {
                                       BackupsRepository backupsRepository = DatabaseDescriptor.getBackupsRepository();
                                       Optional<BackupDestinationMetadata> maybeDestination = backupsRepository.getBackupStore(name);
                                       // With IF NOT EXISTS an existing store is neither validated
                                       // nor changed, and the statement still returns an empty
                                       // result.
                                       if (maybeDestination.isPresent())
                                       {
                                           RequestValidations.checkTrue(ifNotExists,
                                                                        "A backup store with name %s already exists", name);
                                       }
                                       else
                                       {
                                           // Now that we have the final list of settings, try to create the BlobStore to ensure we can access it.
                                           BackupService service = DatabaseDescriptor.getBackupService();
                                           BlobStoreFactory storeFactory = service.builder().withMetadata(destination).build();
                                           // Validation runs before createStore, so an unreachable
                                           // or misconfigured store is never saved.
                                           storeFactory.validate();

                                           backupsRepository.createStore(destination);
                                       }
                                       return new ResultMessage.Void();
                                   });
    }
}
