/*
 * Converts a keyspace's schema to and from a JSON blob in a backup store. writeTo turns the
 * wrapped KeyspaceMetadata into nested maps and lists through toMap and table. readFrom parses the
 * blob back through fromMap and toTable, which rebuild params, tables, views and user types with
 * the saved table ids. The field names toMap writes are the ones fromMap reads, so the two must
 * change together.
 */
package com.datastax.bdp.db.backups.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.cassandra.db.marshal.AbstractType;
import org.apache.cassandra.db.marshal.TypeParser;
import org.apache.cassandra.db.marshal.UserType;
import org.apache.cassandra.schema.ColumnMetadata;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.KeyspaceParams;
import org.apache.cassandra.schema.TableId;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.schema.Tables;
import org.apache.cassandra.schema.Types;
import org.apache.cassandra.schema.ViewTableMetadata;
import org.apache.cassandra.schema.Views;

/**
 * A keyspace's schema as saved with a backup (schema/KEYSPACE.json): params, tables with their
 * ids and columns, views, and user types, each type written in the type parser's form.
 */
public final class BackedUpKeyspaceMetadata
{
    /**
     * One shared mapper serves all reads and writes.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private final KeyspaceMetadata keyspace;

    private BackedUpKeyspaceMetadata(KeyspaceMetadata keyspace)
    {
        this.keyspace = keyspace;
    }

    public static BackedUpKeyspaceMetadata of(KeyspaceMetadata keyspace)
    {
        return new BackedUpKeyspaceMetadata(keyspace);
    }

    public KeyspaceMetadata toKeyspaceMetadata()
    {
        return keyspace;
    }

    /**
     * A missing blob gives an empty result rather than an error; parse failures and malformed
     * content still throw.
     */
    public static Optional<BackedUpKeyspaceMetadata> readFrom(BlobStorePath path, BlobStore store) throws IOException
    {
        if (!store.blobExists(path))
            return Optional.empty();
        try (InputStream in = store.readBlob(path))
        {
            // The blob must hold a JSON object; Jackson turns its nested objects and arrays into
            // maps and lists, which fromMap casts.
            return Optional.of(new BackedUpKeyspaceMetadata(fromMap(JSON.readValue(in, new TypeReference<LinkedHashMap<String, Object>>() {}))));
        }
    }

    public void writeTo(BlobStorePath path, BlobStore store) throws IOException
    {
        store.writeBlob(path, JSON.writeValueAsBytes(toMap()));
    }

    private Map<String, Object> toMap()
    {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", keyspace.name);
        m.put("durable_writes", keyspace.params.durableWrites);
        m.put("replication", keyspace.params.replication);
        m.put("options", keyspace.params.options());
        List<Object> tables = new ArrayList<>();
        // Plain tables get no base_table_id; views below carry their base table's id, which
        // fromMap needs to rebuild them.
        keyspace.tables.forEach(t -> tables.add(table(t, null)));
        m.put("tables", tables);
        List<Object> views = new ArrayList<>();
        keyspace.views.forEach(v -> views.add(table(v.metadata, v.baseTableId)));
        m.put("views", views);
        List<String> types = new ArrayList<>();
        // Each user type is stored as its toString text, which fromMap hands to TypeParser.
        keyspace.types.forEach(t -> types.add(t.toString()));
        m.put("types", types);
        return m;
    }

    private static Map<String, Object> table(TableMetadata table, TableId baseTableId)
    {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("name", table.name);
        // The id is kept so that the rebuilt table has the same id as the backed-up one.
        t.put("id", table.id.toString());
        if (baseTableId != null)
            t.put("base_table_id", baseTableId.toString());
        List<List<String>> columns = new ArrayList<>();
        for (ColumnMetadata c : table.columns())
            columns.add(List.of(c.name.toString(), c.type.toString(), c.kind.name()));
        t.put("columns", columns);
        return t;
    }

    @SuppressWarnings("unchecked")
    private static KeyspaceMetadata fromMap(Map<String, Object> m)
    {
        String name = (String) m.get("name");
        // The replication and options values are read back as string-to-string maps.
        KeyspaceParams params = new KeyspaceParams((Boolean) m.get("durable_writes"), (Map<String, String>) m.get("replication"),
                                                   (Map<String, String>) m.get("options"));
        Tables.Builder tables = Tables.builder();
        // Tables and views are rebuilt under the saved keyspace name.
        for (Map<String, Object> t : (List<Map<String, Object>>) m.get("tables"))
            tables.add(toTable(name, t));
        Views.Builder views = Views.builder();
        for (Map<String, Object> v : (List<Map<String, Object>>) m.get("views"))
            views.put(new ViewTableMetadata(TableId.fromUUID(UUID.fromString((String) v.get("base_table_id"))), toTable(name, v)));
        Types.Builder types = Types.builder();
        for (String t : (List<String>) m.get("types"))
            types.add((UserType) TypeParser.parse(t));
        return KeyspaceMetadata.create(name, params, tables.build(), views.build(), types.build());
    }

    @SuppressWarnings("unchecked")
    private static TableMetadata toTable(String keyspace, Map<String, Object> t)
    {
        TableMetadata.Builder builder = TableMetadata.builder(keyspace, (String) t.get("name"))
                                                     .id(TableId.fromUUID(UUID.fromString((String) t.get("id"))));
        for (List<String> c : (List<List<String>>) t.get("columns"))
        {
            AbstractType<?> type = TypeParser.parse(c.get(1));
            // An unknown kind name makes valueOf throw IllegalArgumentException.
            switch (ColumnMetadata.Kind.valueOf(c.get(2)))
            {
                case PARTITION_KEY: builder.addPartitionKeyColumn(c.get(0), type); break;
                case CLUSTERING: builder.addClusteringColumn(c.get(0), type); break;
                case STATIC: builder.addStaticColumn(c.get(0), type); break;
                // Every other kind, regular included, becomes a regular column.
                default: builder.addRegularColumn(c.get(0), type);
            }
        }
        return builder.build();
    }
}
