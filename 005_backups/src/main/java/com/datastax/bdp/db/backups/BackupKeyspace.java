/*
 * Defines the schema of the system_backups keyspace, replicated by SimpleStrategy with factor 3.
 * It holds two tables, each keyed by name: one row per backup store, with its class and text
 * settings, and one row per backup configuration.
 */
package com.datastax.bdp.db.backups;

import org.apache.cassandra.db.marshal.BooleanType;
import org.apache.cassandra.db.marshal.ListType;
import org.apache.cassandra.db.marshal.MapType;
import org.apache.cassandra.db.marshal.SetType;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.KeyspaceParams;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.schema.Tables;

/**
 * The system_backups keyspace: the backup stores and the backup configurations.
 */
public final class BackupKeyspace
{
    public static final String NAME = "system_backups";
    public static final String BACKUP_STORES = "backup_stores";
    public static final String BACKUP_CONFIGURATIONS = "backup_configurations";

    private BackupKeyspace() {}

    public static KeyspaceMetadata metadata()
    {
        // Each store row holds the implementing class name and a map from text to text for its
        // settings.
        TableMetadata stores = TableMetadata.builder(NAME, BACKUP_STORES)
                                            .addPartitionKeyColumn("name", UTF8Type.instance)
                                            .addRegularColumn("class", UTF8Type.instance)
                                            .addRegularColumn("settings", MapType.getInstance(UTF8Type.instance, UTF8Type.instance, false))
                                            .build();
        // store_names is a list, so the order of a configuration's stores is kept, while targets
        // is an unordered set of text.
        TableMetadata configurations = TableMetadata.builder(NAME, BACKUP_CONFIGURATIONS)
                                                    .addPartitionKeyColumn("name", UTF8Type.instance)
                                                    .addRegularColumn("targets", SetType.getInstance(UTF8Type.instance, false))
                                                    .addRegularColumn("store_names", ListType.getInstance(UTF8Type.instance, false))
                                                    .addRegularColumn("frequency", UTF8Type.instance)
                                                    .addRegularColumn("is_enabled", BooleanType.instance)
                                                    .addRegularColumn("include_encryption_keys", BooleanType.instance)
                                                    .build();
        // Each call builds new table and keyspace metadata objects.
        return KeyspaceMetadata.create(NAME, KeyspaceParams.simple(3), Tables.of(stores, configurations));
    }
}
