/*
 * Stand-in for the node's QueryProcessor: runs the internal statements the backup service sends
 * (SELECT *, INSERT, UPDATE ... SET, DELETE, on a table whose first column is its partition key;
 * WHERE col = ? or col CONTAINS ?, joined by AND) over rows kept in memory, and tells the
 * NotificationManager of each written partition. Values are text, boolean, and collections of text.
 */
package org.apache.cassandra.cql3;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cassandra.db.BufferDecoratedKey;
import org.apache.cassandra.db.ConsistencyLevel;
import org.apache.cassandra.db.NotificationManager;
import org.apache.cassandra.db.marshal.AbstractType;
import org.apache.cassandra.db.marshal.BooleanType;
import org.apache.cassandra.db.marshal.ListType;
import org.apache.cassandra.db.marshal.MapType;
import org.apache.cassandra.db.marshal.SetType;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.dht.Murmur3Partitioner;
import org.apache.cassandra.exceptions.InvalidRequestException;
import org.apache.cassandra.schema.SchemaManager;
import org.apache.cassandra.schema.TableMetadata;

public final class QueryProcessor
{
    private static final Pattern SELECT = Pattern.compile("SELECT \\* FROM (\\w+)\\.(\\w+)(?: WHERE (.+?))?(?: ALLOW FILTERING)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern INSERT = Pattern.compile("INSERT INTO (\\w+)\\.(\\w+) \\(([^)]+)\\) VALUES \\([^)]+\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern UPDATE = Pattern.compile("UPDATE (\\w+)\\.(\\w+) SET (.+) WHERE (\\w+) = \\?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DELETE = Pattern.compile("DELETE FROM (\\w+)\\.(\\w+) WHERE (\\w+) = \\?", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONDITION = Pattern.compile("(\\w+) ?(=|CONTAINS) ?\\?", Pattern.CASE_INSENSITIVE);

    /** Rows of each table ("keyspace.table"), by partition key. */
    private static final Map<String, Map<Object, Map<String, Object>>> tables = new ConcurrentHashMap<>();

    private QueryProcessor() {}

    /**
     * Only the statement shapes matched below are run; any other CQL, though valid in Cassandra,
     * throws InvalidRequestException here. Rows are kept in this class's map, not in the table's
     * data files.
     */
    public static UntypedResultSet execute(String query, ConsistencyLevel cl, Object... values)
    {
        String q = query.trim().replaceAll("\\s+", " ");
        Matcher m;
        if ((m = SELECT.matcher(q)).matches())
            return select(m.group(1), m.group(2), m.group(3), values);
        if ((m = INSERT.matcher(q)).matches())
        {
            String[] columns = m.group(3).split(",\\s*");
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++)
                row.put(columns[i].trim(), values[i]);
            upsert(m.group(1), m.group(2), keyColumn(m.group(1), m.group(2)), row);
            return UntypedResultSet.create(new ArrayList<>());
        }
        if ((m = UPDATE.matcher(q)).matches())
        {
            String[] assignments = m.group(3).split(",\\s*");
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < assignments.length; i++)
                row.put(assignments[i].split("=")[0].trim(), values[i]);
            row.put(m.group(4), values[assignments.length]);
            upsert(m.group(1), m.group(2), m.group(4), row);
            return UntypedResultSet.create(new ArrayList<>());
        }
        if ((m = DELETE.matcher(q)).matches())
        {
            rows(m.group(1), m.group(2)).remove(values[0]);
            notifyUpdate(m.group(1), m.group(2), values[0]);
            return UntypedResultSet.create(new ArrayList<>());
        }
        throw new InvalidRequestException("Statement not supported by this node: " + query);
    }

    public static void truncate(String keyspace, String table)
    {
        rows(keyspace, table).clear();
    }

    private static Map<Object, Map<String, Object>> rows(String keyspace, String table)
    {
        if (SchemaManager.instance.getTableMetadata(keyspace, table) == null)
            throw new InvalidRequestException(String.format("table %s.%s does not exist", keyspace, table));
        return tables.computeIfAbsent(keyspace + "." + table, k -> new ConcurrentHashMap<>());
    }

    private static String keyColumn(String keyspace, String table)
    {
        return SchemaManager.instance.getTableMetadata(keyspace, table).partitionKeyColumns().get(0).name.toString();
    }

    private static void upsert(String keyspace, String table, String keyColumn, Map<String, Object> values)
    {
        Object key = values.get(keyColumn);
        rows(keyspace, table).merge(key, values, (old, added) -> {
            Map<String, Object> merged = new LinkedHashMap<>(old);
            merged.putAll(added);
            return merged;
        });
        notifyUpdate(keyspace, table, key);
    }

    private static void notifyUpdate(String keyspace, String table, Object key)
    {
        TableMetadata metadata = SchemaManager.instance.getTableMetadata(keyspace, table);
        ByteBuffer bytes = encode(key);
        // The token is fixed at 0 for every key in this stub, unlike Cassandra, where a
        // DecoratedKey's token is the partitioner's hash of the key.
        NotificationManager.notifyPartitionUpdated(metadata, new BufferDecoratedKey(new Murmur3Partitioner.LongToken(0), bytes));
    }

    private static UntypedResultSet select(String keyspace, String table, String where, Object[] values)
    {
        List<Map<String, ByteBuffer>> result = new ArrayList<>();
        List<String[]> conditions = new ArrayList<>();
        if (where != null)
        {
            Matcher c = CONDITION.matcher(where);
            while (c.find())
                conditions.add(new String[]{ c.group(1), c.group(2).toUpperCase() });
        }
        for (Map<String, Object> row : rows(keyspace, table).values())
        {
            boolean matches = true;
            for (int i = 0; i < conditions.size() && matches; i++)
            {
                Object value = row.get(conditions.get(i)[0]);
                matches = conditions.get(i)[1].equals("=")
                          ? values[i].equals(value)
                          : value instanceof Collection ? ((Collection<?>) value).contains(values[i])
                                                        : value instanceof Map && ((Map<?, ?>) value).containsKey(values[i]);
            }
            if (matches)
            {
                Map<String, ByteBuffer> encoded = new LinkedHashMap<>();
                row.forEach((column, value) -> { if (value != null) encoded.put(column, encode(value)); });
                result.add(encoded);
            }
        }
        return UntypedResultSet.create(result);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static ByteBuffer encode(Object value)
    {
        AbstractType type;
        if (value instanceof String)
            type = UTF8Type.instance;
        else if (value instanceof Boolean)
            type = BooleanType.instance;
        else if (value instanceof Map)
            type = MapType.getInstance(UTF8Type.instance, UTF8Type.instance, false);
        else if (value instanceof Set)
            type = SetType.getInstance(UTF8Type.instance, false);
        else if (value instanceof List)
            type = ListType.getInstance(UTF8Type.instance, false);
        else
            throw new InvalidRequestException("Unsupported value type " + value.getClass().getName());
        return type.decompose(value);
    }
}
