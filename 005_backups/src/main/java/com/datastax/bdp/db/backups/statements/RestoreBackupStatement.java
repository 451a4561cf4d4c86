package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.BackupService;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.NodeBackupInfo;
import com.datastax.bdp.db.backups.RemoteBackupDirectories;
import com.datastax.bdp.db.backups.SchemaElement;
import com.datastax.bdp.db.backups.SchemaElements;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;
import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.datastax.bdp.db.backups.destinations.NoSuchDirectoryException;
import com.datastax.bdp.db.backups.executor.RestoreException;
import com.datastax.bdp.db.backups.metadata.BackedUpKeyspaceMetadata;
import com.datastax.bdp.db.backups.metadata.BackupMetadata;
import com.datastax.bdp.db.backups.metadata.BackupMetadataVersion;
import com.datastax.bdp.db.backups.metadata.ReplicationMetadata;
import com.datastax.bdp.db.backups.net.RestoreBackupMessage;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;

import io.reactivex.Single;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.ColumnIdentifier;
import org.apache.cassandra.cql3.ColumnSpecification;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.ResultSet;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.db.marshal.AbstractType;
import org.apache.cassandra.db.marshal.UUIDType;
import org.apache.cassandra.db.marshal.UserType;
import org.apache.cassandra.dht.Token;
import org.apache.cassandra.exceptions.InvalidRequestException;
import org.apache.cassandra.exceptions.RequestValidationException;
import org.apache.cassandra.gms.Gossiper;
import org.apache.cassandra.locator.TokenMetadata;
import org.apache.cassandra.net.MessagingService;
import org.apache.cassandra.net.Verbs;
import org.apache.cassandra.schema.ColumnMetadata;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.KeyspaceParams;
import org.apache.cassandra.schema.Keyspaces;
import org.apache.cassandra.schema.MigrationManager;
import org.apache.cassandra.schema.SchemaKeyspace;
import org.apache.cassandra.schema.SchemaManager;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.schema.Tables;
import org.apache.cassandra.schema.Types;
import org.apache.cassandra.schema.ViewTableMetadata;
import org.apache.cassandra.schema.Views;
import org.apache.cassandra.service.ClientWarn;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.service.StorageService;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.apache.cassandra.utils.UUIDGen;
import org.apache.cassandra.utils.UnmodifiableArrayList;

import static org.apache.cassandra.cql3.statements.RequestValidations.checkFalse;
import static org.apache.cassandra.cql3.statements.RequestValidations.checkTrue;

/**
 * Base class for {@link RegularRestoreStatement} and {@link RestoreBackupFromStoreStatement}.
 *
 * It encapsulates a collection of elements that has to be selectively restored from a particular snapshot, specified
 * by {@code backupId}.
 */
public abstract class RestoreBackupStatement extends AbstractBackupStatement
{
    private static final ColumnIdentifier RESTORE_ID = new ColumnIdentifier("restore_id", true);

    /**
     * The result has a single column, restore_id, of UUID type, and its name keeps its case.
     */
    private static final List<ColumnSpecification> METADATA = UnmodifiableArrayList.of(new ColumnSpecification("", "", RESTORE_ID, UUIDType.instance));

    protected final String backupId;
    protected final String targetKeyspace;    /* If null, it will be keyspace pointed to by schemaElements */
    protected final SchemaElements schemaElements;
    protected final boolean forced;

    private RestoreBackupStatement(String backupId, String targetKeyspace, List<SchemaElement> schemaElements, boolean forced)
    {
        this.backupId = backupId;
        this.schemaElements = new SchemaElements(schemaElements);
        // When no target is given, the restore goes back into the keyspace of the listed elements.
        this.targetKeyspace = (targetKeyspace == null) ? this.schemaElements.getKeyspace() : targetKeyspace;
        this.forced = forced;
    }

    abstract Optional<BackupInfo> getBackupInfo(String keyspace);

    abstract BackupDestinationMetadata getBackupStoreMetadata();

    /**
     * Creates a {@code RestoreBackupStatement} from the specified parameters.
     *
     * @param backupId The id of the snapshot to restore.
     * @param targetKeyspace The name of the keyspace to create or update as part of the restore. This can be
     *                       different than the name of the keyspace being restored.
     * @param schemaElements Tables to be restored.
     * @param storeName The store from which to restore.
     * @param forced If {@code true}, the restore will happen regardless the backup is incomplete.
     * @return a statement restoring a backup.
     */
    public static RestoreBackupStatement regular(String backupId,
                                                 String targetKeyspace,
                                                 List<SchemaElement> schemaElements,
                                                 String storeName,
                                                 boolean forced)
    {
        return new RegularRestoreStatement(backupId, targetKeyspace, schemaElements, storeName, forced);
    }

    /**
     * Creates a {@code RestoreBackupStatement} that will restore an available backup on a given storage. The
     * store in this case is not one registered in the cluster.
     *
     * @param backupId The id of the snapshot to restore.
     * @param targetKeyspace The name of the keyspace to create or update as part of the restore. This can be
     *                       different than the name of the keyspace being restored.
     * @param schemaElements Tables to be restored.
     * @param blobStoreClassName The blob store implementation in charge of the storage.
     * @param storeProperties Properties that defines the storage and its settings.
     * @param forced If {@code true}, the restore will happen regardless the backup is incomplete.
     * @return a statement restoring a backup from a custom external store.
     */
    public static RestoreBackupStatement fromStore(String backupId,
                                                   String targetKeyspace,
                                                   List<SchemaElement> schemaElements,
                                                   String blobStoreClassName,
                                                   StoreProperties storeProperties,
                                                   boolean forced)
    {
        return new RestoreBackupFromStoreStatement(backupId,
                                                   targetKeyspace,
                                                   schemaElements,
                                                   blobStoreClassName,
                                                   storeProperties,
                                                   forced);
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.RUN_RESTORE;
    }

    @VisibleForTesting
    public BackupDestinationMetadata getBackupStoreMetadataForTest()
    {
        return getBackupStoreMetadata();
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        BackupDestinationMetadata backupStoreMetadata = getBackupStoreMetadata();
        String originalKeyspace = schemaElements.getKeyspace();
        Optional<BackupInfo> backupInfoOpt = getBackupInfo(originalKeyspace);
        checkSnapshotExistsAndTargetsMatch(backupInfoOpt, originalKeyspace);
        BackupInfo backupInfo = backupInfoOpt.get();

        BackupService service = DatabaseDescriptor.getBackupService();
        BlobStoreFactory storeFactory = service.builder()
                .withMetadata(backupStoreMetadata)
                .build();

        // Data in a local store, and keys held by 'LocalFileSystemKeyProvider', exist only on the
        // original nodes. Both cases therefore require the same host ids and the same tokens as at
        // backup time. The error text names whichever condition applied, and the local store takes
        // precedence.
        if (!storeFactory.isRemote() || backupInfo.hasLocalEncryptionKeys()) // we know on which nodes the data of the
            // local store/local encryption keys are, so only the original nodes can restore it
            checkSameTopology(backupInfo, !storeFactory.isRemote()
                                          ? "Cannot restore a backup from a local store"
                                          : "Cannot restore a backup with 'LocalFileSystemKeyProvider' encryption keys");
        // This runs before the schema is dropped, so a down token owner stops the restore before
        // anything changes. The restore message later goes only to live token owners.
        checkAllNodesAreReachable();

        UUID restoreId = UUIDGen.getTimeUUID();

        // The schema is changed first, and only then is the restore message built and sent. The
        // digest and the restore request must describe the schema as it is after the
        // transformation.
        return applySchemaChanges(backupInfo, backupStoreMetadata).map(transformationResult -> {
            // The key space hash needs to be calculated after applying the schema changes
            UUID keyspaceHash = SchemaKeyspace.calculateSchemaDigest(targetKeyspace);
            RestoreBackupMessage snapshotRestoreRequest = RestoreBackupMessage.createRestoreRequest(restoreId,
                                                                                            backupInfoOpt.get(),
                                                                                            backupStoreMetadata,
                                                                                            targetKeyspace,
                                                                                            schemaElements,
                                                                                            keyspaceHash);
            sendRestoreMessage(snapshotRestoreRequest);

            ResultSet.ResultMetadata resultMetadata = new ResultSet.ResultMetadata(METADATA);
            ResultSet result = new ResultSet(resultMetadata);

            // The reply is one row holding the id of the restore request that was just sent.
            result.addColumnValue(UUIDType.instance.decompose(snapshotRestoreRequest.getId()));
            return new ResultMessage.Rows(result);
        });
    }

    /**
     * Checks that backup snapshot exists and that the elements the users want to restore match the elements present in
     * the snapshot.
     *
     * @param backupInfoOpt The information about the snapshot we are trying to restore
     * @param keyspace The keyspace associated with the elements we want to restore
     */
    private void checkSnapshotExistsAndTargetsMatch(Optional<BackupInfo> backupInfoOpt, String keyspace)
    {
        // All validation below runs before any schema change, so a rejected request leaves the
        // schema untouched. This check must come first, because the get() below relies on it.
        checkTrue(backupInfoOpt.isPresent() && !backupInfoOpt.get().isDeleted(),
                  "Backup '%s' for keyspace '%s' doesn't exist in '%s'", backupId, keyspace, getBackupStoreMetadata().getName());
        BackupInfo backupInfo = backupInfoOpt.get();
        checkTrue(backupInfo.hasStableSchema(),
                  "It is not possible to restore keyspace '%s' from backup with id '%s' as the schema versions of the snapshots are not the same",
                  keyspace, backupId);
        String partitionerClassname = DatabaseDescriptor.getPartitioner().getClass().getName();
        checkTrue(backupInfo.getPartitioner().equals(partitionerClassname), "The partitioner at the time of the backup is not the same as the one of the current cluster. " +
                  "Backup partitioner: %s Current partitioner: %s", backupInfo.getPartitioner(), partitionerClassname);
        checkFalse(backupInfo.isCleaning(),
                   "It is not possible to restore keyspace '%s' from backup with id '%s' since this backup is currently under cleaning based on the store's retention policy",
                   keyspace, backupId);
        schemaElements.validate(backupInfo);
        // An incomplete backup is accepted only with FORCE RESTORE. In that case the client gets
        // the warning below instead of an error.
        checkFalse(backupInfo.isIncomplete() && !forced,
                   "It is not possible to restore keyspace '%s' from backup with id '%s' since it is an " +
                   "incomplete backup due to: '%s'. Use the \"FORCE RESTORE\" statement if you want to force this restore (that could cause data loss!)",
                   keyspace, backupId, backupInfo.getDetails());
        // The incomplete warning takes precedence, so a backup that is both incomplete and needing
        // synchronization gets only the incomplete warning.
        if (backupInfo.isIncomplete())
        {
            ClientWarn.instance.warn("Performing a restore of an INCOMPLETE backup. Some replicas cannot be restored and some data may be missing completely. After the restore completes schedule a nodesync or run repair to ensure that all data that could be restored is correctly replicated.");
        }
        else if (backupInfo.needsSynchronization())
        {
            ClientWarn.instance.warn("Performing a restore of a multi-DC backup with different datacenter statuses. One or more datacenter backups may be incomplete. After the restore completes it is recommended to schedule a nodesync or run repair to ensure that all data is correctly replicated.");
        }
    }

    private void checkSameTopology(BackupInfo backupInfo, String errorMsg)
    {
        TokenMetadata tokenMetadata = StorageService.instance.getTokenMetadata().cloneOnlyTokenMap();
        Token.TokenFactory tokenFactory = DatabaseDescriptor.getPartitioner().getTokenFactory();
        // Ring members are keyed by host id, and their tokens are turned into strings so they
        // compare equal to the token sets recorded in the backup. Collectors.toMap throws if two
        // members share a host id.
        Map<UUID, Set<String>> tokensPerNodes =  tokenMetadata.getAllRingMembers().stream().collect(Collectors.toMap(e -> tokenMetadata.getHostId(e),
                                                                                                                    e -> tokenMetadata.getTokens(e).stream().map(t -> tokenFactory.toString(t)).collect(Collectors.toSet())));

        // Check whether the cluster and backup members are all the same
        checkTrue(backupInfo.getTokenNodes().keySet().equals(tokensPerNodes.keySet()),
                  String.format("%s when the cluster nodes are not the ones of the backup", errorMsg));

        // Check the ownership of each node is the same as in the backup
        checkTrue(backupInfo.getTokenNodes().equals(tokensPerNodes),
                  String.format("%s when the nodes token assignment is not the same one as the one at the time of the backup", errorMsg));
    }

    private void checkAllNodesAreReachable()
    {
        Set<InetAddress> unreachableTokenOwners = Gossiper.instance.getUnreachableTokenOwners();
        RequestValidations.checkTrue(unreachableTokenOwners.isEmpty(),
                "The restore can't be performed as some nodes are unreachable: %s",
                unreachableTokenOwners.stream().map(Object::toString).collect(Collectors.joining(", ")));
    }

    /**
     * Creates or updates the keyspace we are targeting for the restore: first drops the targeted keyspace or tables,
     * then recreates them from the schema stored with the backup.
     *
     * @param backupInfo The information about the snapshots we are restoring
     * @param storeMetadata The store holding the backup
     * @return the result of the schema transformation recreating the schema
     */
    private Single<SchemaManager.TransformationResult> applySchemaChanges(BackupInfo backupInfo, BackupDestinationMetadata storeMetadata)
    {
        // These are two separate schema transformations, and the second one sees the result of the
        // first. A full restore removes the target keyspace and then adds the backup's keyspace
        // back. A partial restore removes only the accepted tables and their views, then adds them
        // back from the backup. The backup schema is read only after the drop has been announced.
        return MigrationManager.applyAndAnnounce(this::dropKeyspaceOrTablesIfNeeded, false) // drop tables of the provided target after checking they match
                               .flatMap(transformationResult -> {
                                   // re-create the tables again with the new ks name, worry about creating types and keyspaces first
                                   KeyspaceMetadata ksMetadata = renameKeyspaceIfNeeded(filterTables(schemaElements, retrieveKeyspaceMetadata(backupInfo, storeMetadata)));
                                   return MigrationManager.applyAndAnnounce(k -> recreateSchema(k, ksMetadata), false);
                               });
    }

    public Keyspaces dropKeyspaceOrTablesIfNeeded(Keyspaces keyspaces)
    {
        // if there is nothing to restore the Keyspace in just return the previous Keyspaces
        if(!keyspaces.containsKeyspace(targetKeyspace))
            return keyspaces;

        // either drop the keyspace if the whole keyspace is to be restored
        if(schemaElements.isFullKeyspace())
        {
            return keyspaces.without(targetKeyspace);
        }
        else // or drop the tables because we are only restoring selected tables
        {
            // A partial restore into an existing graph keyspace is rejected before any table is
            // dropped.
            checkGraphKeyspaceIsRestoredEntirely(keyspaces.getNullable(targetKeyspace));
            return dropTables(keyspaces, targetKeyspace);
        }
    }

    private KeyspaceMetadata filterTables(SchemaElements targets, KeyspaceMetadata keyspaceMetadata)
    {
        // The drop step checks only the current keyspace, which may not exist. Checking the
        // backup's keyspace here also rejects partial restores into graph keyspaces that exist
        // only in the backup.
        checkGraphKeyspaceIsRestoredEntirely(keyspaceMetadata);
        Types.Builder types = Types.builder();
        // All backup types are kept whichever tables are selected. Only tables, and the views of
        // accepted tables, are filtered.
        types.add(keyspaceMetadata.types);

        Tables.Builder tables = Tables.builder();
        Views.Builder views = Views.builder();

        for (TableMetadata table : keyspaceMetadata.tables)
        {
            if (targets.accept(table))
            {
                tables.add(table);
                views.put(keyspaceMetadata.views.forBaseTable(table.id));
            }

        }

        return keyspaceMetadata.withSwapped(types.build()).withSwapped(tables.build()).withSwapped(views.build());

    }

    private void checkGraphKeyspaceIsRestoredEntirely(KeyspaceMetadata ks)
    {
        // Filtered Table restores are not allowed for Graph Keyspaces
        if (null != ks && null != ks.params.get(KeyspaceParams.GRAPH_ENGINE))
            if (!schemaElements.isFullKeyspace())
                throw new InvalidRequestException(String.format("Cannot restore individual tables in Graph Keyspace '%s'. " +
                                                                "Please specify the entire Keyspace in the RESTORE target.", ks.name));
    }

    /**
     * If the keyspace name of the backup is different than the targetKeyspace rename the ksMetadata to have name of the targetKeyspace instead
     * @param ksMetadata The KeyspaceMetadata to rename
     * @return the same ksMetadata if it matches targetKeyspace or the ksMetadata with the new targetKeyspace name if different
     */
    private KeyspaceMetadata renameKeyspaceIfNeeded(KeyspaceMetadata ksMetadata)
    {
        // Renaming happens after filtering, so the name checks in recreateSchema are made against
        // the target keyspace.
        return targetKeyspace.equals(ksMetadata.name) ? ksMetadata : ksMetadata.rename(targetKeyspace);
    }

    /**
     * Recreates the schema for the keyspace being restored. If the keyspace is not found (because it has been dropped or
     * because it didn't exist), this method will just create it. Otherwise, it will check if it is a full-keyspace
     * restore and in this case it won't do anything. If it is a keyspace partial restore, it will create every table,
     * type and view that is necessary but don't exist in the target keyspace. Throws a {@link RestoreException} if the
     * current keyspace exists and it has different parameters than the one on the backup.
     *
     * @param keyspaces the current schema
     * @param keyspaceMetadata the ks metadata to use
     * @return the updated schema
     */
    private Keyspaces recreateSchema(Keyspaces keyspaces, KeyspaceMetadata keyspaceMetadata)
    {
        // If the target keyspace is missing, the filtered and renamed backup keyspace is added
        // whole, with its types, tables and views.
        if (!keyspaces.containsKeyspace(keyspaceMetadata.name))
            return keyspaces.withAddedOrUpdated(keyspaceMetadata);

        KeyspaceMetadata currentMetadata = keyspaces.getNullable(keyspaceMetadata.name);
        // An existing target keyspace must have exactly the backup's params, replication included,
        // or the restore fails before any table is added.
        if (!keyspaceMetadata.params.equals(currentMetadata.params))
            throw new RestoreException(String.format("The %s keyspace exists and it hasn't the same parameters as the backup", keyspaceMetadata.name));
        // For a full restore the first transformation already dropped this keyspace. So this
        // branch runs only if the keyspace exists again when this transformation runs. Its params
        // were checked just above, and it is left unchanged.
        if (schemaElements.isFullKeyspace())
            return keyspaces;

        keyspaces = createTables(keyspaces, currentMetadata, keyspaceMetadata);
        return keyspaces;
    }

    private Keyspaces dropTables(Keyspaces keyspaces, String keyspace)
    {
        KeyspaceMetadata ksMetadata = keyspaces.getNullable(keyspace);
        Tables tables = ksMetadata.tables;
        Views views = ksMetadata.views;

        for (TableMetadata table : tables)
        {
            if (schemaElements.accept(table))
            {
                tables = tables.without(table);
                // This iterates the views of the original metadata, while the removals accumulate
                // in the local copy, so every view of an accepted table is removed.
                for (ViewTableMetadata viewMetadata : ksMetadata.views.forBaseTable(table.id))
                {
                    views = views.without(viewMetadata.name);
                }
            }
        }

        return keyspaces.withAddedOrUpdated(ksMetadata.withSwapped(tables).withSwapped(views));
    }

    private Keyspaces createTables(Keyspaces keyspaces, KeyspaceMetadata currentMetadata, KeyspaceMetadata backupMetadata)
    {
        Tables tables = currentMetadata.tables;
        Views views = currentMetadata.views;
        Types types = currentMetadata.types;
        for (TableMetadata table : backupMetadata.tables)
        {
            if (schemaElements.accept(table))
            {
                tables = tables.with(table);
                // Types already present in the target keyspace are kept, and any backup type with
                // the same name must be compatible with them. Only missing types are added.
                types = addMissingTypes(table, types, backupMetadata.types);

                for (ViewTableMetadata viewMetadata : backupMetadata.views.forBaseTable(table.id))
                {
                    views = views.with(viewMetadata);
                }
            }
        }
        return keyspaces.withAddedOrUpdated(currentMetadata.withSwapped(types).withSwapped(tables).withSwapped(views));
    }

    private Types addMissingTypes(TableMetadata table, Types currentTypes, Types backupTypes)
    {
        // A type is added only when some column of an accepted table references it. If several
        // columns reference the same type, the later matches find the copy just added and compare
        // it with itself, which always passes.
        for (UserType type : backupTypes)
        {
            for (ColumnMetadata column : table.columns())
            {
                if (column.type.referencesUserType(type.name))
                {
                    Optional<UserType> optional = currentTypes.get(type.name);
                    if (optional.isPresent())
                        checkUdtsCompatibility(type, optional.get());
                    else
                        currentTypes = currentTypes.with(type);

                }
            }
        }

        return currentTypes;
    }

    private void checkUdtsCompatibility(UserType backupType, UserType currentType)
    {
        List<AbstractType<?>> backupFieldTypes = backupType.fieldTypes();
        List<AbstractType<?>> currentFieldTypes = currentType.fieldTypes();

        // Backup and current UDTs count as compatible only when both have the same multi-cell
        // setting and the backup field types are a prefix of the current ones. For example, a
        // backup (int, text) against a current (int, text, uuid) passes. A current (int) fails on
        // size, and a current (text, int) fails on order. The size test must come first, or
        // subList would throw.
        if (backupType.isMultiCell() != currentType.isMultiCell()
                || backupFieldTypes.size() > currentFieldTypes.size()
                || !backupFieldTypes.equals(currentFieldTypes.subList(0, backupFieldTypes.size())))
        {
            throw new RestoreException(String.format("The %s UDT is not compatible with the backup UDT", backupType.asCQL3Type()));
        }
    }

    /**
     * Obtains the {@link KeyspaceMetadata} we are trying to restore
     */
    private KeyspaceMetadata retrieveKeyspaceMetadata(BackupInfo backupInfo, BackupDestinationMetadata storeMetadata)
    {
        BlobStorePath schemaPath = getSchemaPath(backupInfo, storeMetadata);

        BackupService service = DatabaseDescriptor.getBackupService();
        BlobStoreFactory storeFactory = service.builder().withMetadata(storeMetadata).build();
        try (BlobStore store = storeFactory.newBlobStore())
        {
            Optional<BackedUpKeyspaceMetadata> opt = BackedUpKeyspaceMetadata.readFrom(schemaPath, store);
            checkTrue(opt.isPresent(), String.format("Keyspace '%s' schema is not present in '%s' store",
                                                     backupInfo.getKeyspace(),
                                                     storeMetadata.getName()));
            return opt.get().toKeyspaceMetadata();
        }
        catch (IOException e)
        {
            throw new InvalidRequestException(String.format("the keyspace schema could not be retrieved from the '%s' store (path: %s)",
                                                            storeMetadata.getName(),
                                                            schemaPath), e);
        }
    }

    /**
     * For non-remote snapshots, uses the local node, which must have completed the backup. For
     * remote snapshots any node can be used as a source, so it chooses one.
     */
    private BlobStorePath getSchemaPath(BackupInfo backupInfo, BackupDestinationMetadata storeMetadata)
    {
        BackupService service = DatabaseDescriptor.getBackupService();
        BlobStoreFactory storeFactory = service.builder().withMetadata(storeMetadata).build();
        Set<UUID> completedNodes = backupInfo.getCompletedNodes();
        if (storeFactory.isRemote())
        {
            // Any node that completed a remote backup can supply the schema, so the first one is
            // used. An empty completed set makes next() throw NoSuchElementException.
            return backupInfo.getSchemaPathForNode(completedNodes.iterator().next());
        }
        else
        {
            UUID localHostId = StorageService.instance.getLocalHostUUID();
            // A local store holds only this node's copy, so the request must reach a node that
            // completed the backup.
            if (completedNodes.contains(localHostId))
                return backupInfo.getSchemaPathForNode(localHostId);
            else
                throw new InvalidRequestException("This node was not part of the backup. Try sending the restore request to one node that successfully completed the backup.");
        }
    }

    /**
     * Broadcasts the {@link RestoreBackupMessage} to the live token owners
     */
    private void sendRestoreMessage(RestoreBackupMessage restoreMessage)
    {
        // Only live token owners receive the message. Reachability of all token owners was checked
        // before the schema changed.
        MessagingService.instance().send(Verbs.BACKUP.RUN_RESTORE.newDispatcher(Gossiper.instance.getLiveTokenOwners(), restoreMessage));
    }

    private static class RestoreBackupFromStoreStatement extends RestoreBackupStatement
    {
        /**
         * This fixed name stands in for a store that is not registered in the cluster. It appears
         * in error messages and is recorded as the store of every node backup read from it.
         */
        private static final String CUSTOM_STORE = "custom restore store";

        private final BackupDestinationMetadata storeMetadata;

        RestoreBackupFromStoreStatement(String backupId,
                                        String targetKeyspace,
                                        List<SchemaElement> elements,
                                        String blobStoreClassName,
                                        StoreProperties storeProperties,
                                        boolean forced)
        {
            super(backupId, targetKeyspace, elements, forced);

            Map<String, String> destinationSettings = storeProperties.getDestinationSettings();

            BackupDestinationMetadata auxMeta = BackupDestinationMetadata.BackupDestinationMetadataFactory.getInstance(
                    CUSTOM_STORE,
                    blobStoreClassName,
                    destinationSettings);

            // The user's properties may leave settings unset. The settings a newly created store
            // would receive are filled in so that this ad-hoc store is complete.
            storeMetadata = auxMeta.withNewSettings(auxMeta.createMissingSettingsOnNewStoreCreation());
        }

        @Override
        public void validate(QueryState state) throws RequestValidationException
        {
            super.validate(state);
            BackupService service = DatabaseDescriptor.getBackupService();
            BlobStoreFactory storeFactory = service.builder()
                                                   .withMetadata(storeMetadata)
                                                   .build();
            storeFactory.validate();
        }

        @Override
        Optional<BackupInfo> getBackupInfo(String keyspace)
        {
            BackupService service = DatabaseDescriptor.getBackupService();
            BlobStoreFactory storeFactory = service.builder().withMetadata(storeMetadata).build();
            try (BlobStore store = storeFactory.newBlobStore())
            {
                return fetchBackupInfoFromStore(store, keyspace);
            }
            catch (NoSuchDirectoryException e)
            {
                // A missing snapshots directory is reported as no backup, so execute fails with
                // the "doesn't exist" message. This catch must stay before the generic one.
                return Optional.empty();
            }
            catch (Exception e)
            {
                // Checked exceptions are wrapped in a RuntimeException. Runtime ones, including
                // the V1 rejection below, pass through unchanged.
                throw Throwables.propagate(e);
            }
        }

        @Override
        BackupDestinationMetadata getBackupStoreMetadata()
        {
            return storeMetadata;
        }

        /**
         * Fetches the backup info from the remote store. Returns a BackupInfo object
         * aggregating the information of every node.
         *
         * @param store blob store to interact with
         */
        private Optional<BackupInfo> fetchBackupInfoFromStore(BlobStore store, String keyspace) throws IOException
        {
            List<NodeBackupInfo> nodeBackups = new ArrayList<>();

            // Each directory under the snapshots path is named by a node id. The node ids are
            // parsed with UUID.fromString, which throws on any other name.
            List<String> knownNodesWithBackupsOnStore = listNodeIDsThatHaveBackupsOnStore(store);
            for (String nodeId : knownNodesWithBackupsOnStore)
            {
                RemoteBackupDirectories remoteBackupDirectories = RemoteBackupDirectories.create(backupId, nodeId);
                Optional<BackupMetadata> backupMetadataOpt = BackupMetadata.readFrom(remoteBackupDirectories.getManifestPath(), store, nodeId);
                // Nodes without a manifest for this backup, or whose manifest lacks the keyspace,
                // are skipped rather than failing the restore.
                if (!backupMetadataOpt.isPresent())
                    continue;

                BackupMetadata backupMetadata = backupMetadataOpt.get();
                if (! backupMetadata.containsKeyspace(keyspace))
                    continue;

                // Legacy backup metadata v1 cannot be restored from a different cluster
                checkFalse(backupMetadata.getVersion() == BackupMetadataVersion.V1,
                           "Restoring into a cloned a cluster using an opscenter backup is not supported");


                NodeBackupInfo.Builder nodeBackupInfoBuilder = NodeBackupInfo.builder(backupId,
                                                                                      backupMetadata.getBackupTime(),
                                                                                      UUID.fromString(nodeId),
                                                                                      backupMetadata.getSnapshottingTime());

                ReplicationMetadata replicationMetadata = backupMetadata.getReplicationMetadata(keyspace);
                UUID keyspaceHash = backupMetadata.getKeyspaceHash(keyspace);

                nodeBackupInfoBuilder
                .keyspace(keyspace,
                          backupMetadata.getTables(keyspace),
                          backupMetadata.getPartitioner(),
                          replicationMetadata.getReplicationParams(),
                          replicationMetadata.getReplicationFactor(),
                          backupMetadata.getTokenNodes(),
                          keyspaceHash)
                .store(storeMetadata.getName())
                .hasEncryptionKeys(backupMetadata.hasEncryptionKeys())
                .hasLocalEncryptionKeys(backupMetadata.hasLocalEncryptionKeys())
                .complete();

                nodeBackups.add(nodeBackupInfoBuilder.build());
            }

            // If no node contributed an entry, the backup is reported as not existing instead of
            // creating a BackupInfo from an empty list.
            if (nodeBackups.isEmpty())
                return Optional.empty();

            return Optional.of(new BackupInfo(nodeBackups));
        }

        private static List<String> listNodeIDsThatHaveBackupsOnStore(BlobStore store)
        {
            // fetch all nodes that have snapshots
            List<BlobStorePath> snapshotsHostDirectories = store.listDirectories(RemoteBackupDirectories.SNAPSHOTS_PATH);

            return snapshotsHostDirectories.stream()
                                           .map(BlobStorePath::getBlobName)
                                           .filter(Objects::nonNull)
                                           .collect(Collectors.toList());
        }
    }

    private static class RegularRestoreStatement extends RestoreBackupStatement
    {
        private final String storeName;

        RegularRestoreStatement(String backupId,
                                String targetKeyspace,
                                List<SchemaElement> elements,
                                String storeName,
                                boolean forced)
        {
            super(backupId, targetKeyspace, elements, forced);
            this.storeName = storeName;
        }

        @Override
        Optional<BackupInfo> getBackupInfo(String keyspace)
        {
            BackupsRepository backupsRepository = DatabaseDescriptor.getBackupsRepository();
            return backupsRepository.getBackupInfo(backupId, keyspace, storeName);
        }

        @Override
        BackupDestinationMetadata getBackupStoreMetadata()
        {
            Optional<BackupDestinationMetadata> maybeDestination = DatabaseDescriptor.getBackupsRepository().getBackupStore(storeName);
            // A regular restore only reads from stores registered in the cluster. An unknown name
            // fails validation here.
            checkTrue(maybeDestination.isPresent(), "Cannot run restore as the store with id '%s' doesn't exist", storeName);
            return maybeDestination.get();
        }
    }
}
