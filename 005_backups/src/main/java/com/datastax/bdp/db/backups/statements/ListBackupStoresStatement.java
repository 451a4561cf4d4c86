/*
 * Lists every configured backup store as rows of name, blob store class name and settings map.
 * Rows are built in a deferred Single from the repository's current list. Stores whose settings
 * are incomplete are shown with the missing entries filled by the load-from-disk defaults. That
 * merge builds a new map and changes neither the stored metadata nor the repository. With no
 * stores, the result carries the column metadata and zero rows.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.ColumnIdentifier;
import org.apache.cassandra.cql3.ColumnSpecification;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.ResultSet;
import org.apache.cassandra.db.marshal.MapType;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.exceptions.RequestExecutionException;
import org.apache.cassandra.exceptions.RequestValidationException;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.apache.cassandra.utils.UnmodifiableArrayList;

public class ListBackupStoresStatement extends AbstractBackupStatement
{
    /**
     * Keyspace and table names here only label the result columns; the rows come from the
     * repository, not from a query on that table.
     */
    private final static String KS = "system_backups";
    private final static String CF = "backup_stores";
    /**
     * Text keys and values; the final true marks the map type as multi-cell rather than frozen.
     */
    private final static MapType<String, String> MAP_TYPE_INSTANCE = MapType.getInstance(UTF8Type.instance,
                                                                                        UTF8Type.instance,
                                                                                        true);
    /**
     * Column order must match the order of the addColumnValue calls below: name, class, then
     * settings.
     */
    private static final List<ColumnSpecification> metadata =
    UnmodifiableArrayList.of(new ColumnSpecification(KS, CF, new ColumnIdentifier("name", true), UTF8Type.instance),
                             new ColumnSpecification(KS, CF, new ColumnIdentifier("class", true), UTF8Type.instance),
                             new ColumnSpecification(KS, CF, new ColumnIdentifier("settings", true), MAP_TYPE_INSTANCE));

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.LIST_BACKUP_STORES;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    throws RequestValidationException, RequestExecutionException
    {
        return Single.fromCallable(() ->
        {
            List<BackupDestinationMetadata> destinations = DatabaseDescriptor.getBackupsRepository().getBackupStores();
            return resultMessage(destinations);
        });
    }

    private ResultMessage resultMessage(List<BackupDestinationMetadata> stores)
    {
        ResultSet.ResultMetadata resultMetadata = new ResultSet.ResultMetadata(metadata);

        ResultSet result = new ResultSet(resultMetadata);

        for (BackupDestinationMetadata store : stores)
        {
            // ResultSet fills rows one column at a time, so exactly three values must be added per
            // store to keep rows aligned.
            result.addColumnValue(UTF8Type.instance.decompose(store.getName()));
            result.addColumnValue(UTF8Type.instance.decompose(store.getBlobStoreClassName()));

            // Stores with complete settings are serialised as stored.
            if (!store.areSettingsMissing())
            {
                result.addColumnValue(MAP_TYPE_INSTANCE.decompose(store.getSettings()));
            }
            else
            {
                Map<String, String> missingSettingsAssumedPreexisting = store.createMissingSettingsOnLoadFromDisk();
                // The map is sized for both sources; if keys overlap, the default added second
                // wins. Example: stored {a=1} plus defaults {b=2} gives {a=1, b=2}.
                Map<String, String> mergedSettings = new HashMap<>(store.getSettings().size() + missingSettingsAssumedPreexisting.size());
                mergedSettings.putAll(store.getSettings());
                mergedSettings.putAll(missingSettingsAssumedPreexisting);

                result.addColumnValue(MAP_TYPE_INSTANCE.decompose(mergedSettings));
            }
        }

        return new ResultMessage.Rows(result);
    }
}
