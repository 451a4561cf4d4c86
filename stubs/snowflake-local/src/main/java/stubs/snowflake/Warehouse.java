// Stand-in for the warehouse's data and the statements the 050_iotbridge library runs on it: the
// databases, schemas, tables and views SnowflakeLocal serves, kept in memory.
//
// Message tables (named when the server starts) take the rows streamed into them; their columns
// are MESSAGE_COLUMNS. An NBIRTH row's PAYLOAD is a JSON object whose "templates" object maps each
// UDT (template) name to its definition. The view NODE_MACHINE_REGISTRY_VW of a message table's
// schema lists those templates by node (GROUP_ID, EDGE_NODE_ID, MACHINE, TEMPLATE_DEFINITION).
//
// Statements: SHOW SCHEMAS IN DATABASE d, DESCRIBE SCHEMA d.s, SELECT * FROM d.s.<table or view>
// [WHERE col LIKE '...' or col = '...' [AND ...]], and the two procedures of a message table's schema:
//   create_edge_node_schema(prefix, group_id, edge_node_id, flag) creates the node's schema (the
//     prefix and the upper-cased ids, '-' and ' ' made '_') with a DEVICE_MESSAGES table and, for
//     each of the node's templates, the views <NAME>_VW and <NAME>_ASOF_VW;
//   synch_device_messages() moves every message other than NBIRTH that is not synced yet into its
//     node schema's DEVICE_MESSAGES, and answers {"Success": n, "Failures": n, "Failure_error": ...};
//     a message whose node schema does not exist yet stays and counts as a failure.
package stubs.snowflake;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Warehouse
{
    public static final List<String> MESSAGE_COLUMNS =
            List.of("GROUP_ID", "EDGE_NODE_ID", "DEVICE_ID", "MESSAGE_TYPE", "PAYLOAD");
    static final String REGISTRY_VIEW = "NODE_MACHINE_REGISTRY_VW";
    private static final List<String> REGISTRY_COLUMNS =
            List.of("GROUP_ID", "EDGE_NODE_ID", "MACHINE", "TEMPLATE_DEFINITION");

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern SHOW_SCHEMAS = Pattern.compile("(?i)SHOW\\s+SCHEMAS\\s+IN\\s+DATABASE\\s+(\\w+)");
    private static final Pattern DESCRIBE_SCHEMA = Pattern.compile("(?i)DESCRIBE\\s+SCHEMA\\s+(\\w+)\\.(\\w+)");
    private static final Pattern SELECT = Pattern.compile(
            "(?is)SELECT\\s+\\*\\s+FROM\\s+(\\w+)\\.(\\w+)\\.(\\w+)(?:\\s+WHERE\\s+(.*))?");
    private static final Pattern LIKE = Pattern.compile("(?i)(\\w+)\\s+(LIKE|=)\\s+'((?:[^']|'')*)'\\s*(?:AND\\s+|$)");
    private static final Pattern CALL = Pattern.compile("(?is)CALL\\s+(\\w+)\\.(\\w+)\\.(\\w+)\\s*\\((.*)\\)");

    /** A statement's answer: column names and rows of text (null for SQL NULL). */
    public record Result(List<String> columns, List<List<String>> rows) {}

    /** An error the warehouse reports for a statement, with its error code. */
    public static final class SqlError extends Exception
    {
        final String code;

        SqlError(String code, String message)
        {
            super(message);
            this.code = code;
        }
    }

    static final class Table
    {
        final List<String> columns;
        final List<Map<String, String>> rows = new ArrayList<>();
        final List<Boolean> synced = new ArrayList<>();

        Table(List<String> columns)
        {
            this.columns = columns;
        }
    }

    static final class Schema
    {
        final Map<String, Table> tables = new TreeMap<>();
        final List<String> views = new ArrayList<>();
    }

    // database -> schema -> schema contents, all names upper case
    private final Map<String, Map<String, Schema>> databases = new TreeMap<>();

    /** Creates the message table DB.SCHEMA.TABLE, with its database and schema. */
    public synchronized void createMessageTable(String qualifiedName)
    {
        String[] part = qualifiedName.toUpperCase().split("\\.");
        databases.computeIfAbsent(part[0], d -> new TreeMap<>()).computeIfAbsent(part[1], s -> new Schema())
                .tables.put(part[2], new Table(MESSAGE_COLUMNS));
    }

    synchronized Table table(String database, String schema, String table)
    {
        Schema s = schema(database, schema);
        return s == null ? null : s.tables.get(table.toUpperCase());
    }

    synchronized boolean hasSchema(String database, String schema)
    {
        return schema(database, schema) != null;
    }

    private Schema schema(String database, String schema)
    {
        Map<String, Schema> schemas = databases.get(database.toUpperCase());
        return schemas == null ? null : schemas.get(schema.toUpperCase());
    }

    /** Adds streamed rows to a table. */
    synchronized void append(Table table, List<Map<String, String>> rows)
    {
        for (Map<String, String> row : rows) {
            table.rows.add(row);
            table.synced.add(false);
        }
    }

    /** The rows of DATABASE.SCHEMA.TABLE, for a reader of the stand-in's state. */
    public synchronized List<Map<String, String>> rows(String database, String schema, String table)
    {
        Table t = table(database, schema, table);
        return t == null ? List.of() : List.copyOf(t.rows);
    }

    /** Runs one statement; bindings are the values of its '?' placeholders in order. */
    public synchronized Result execute(String sql, List<String> bindings) throws SqlError
    {
        String text = sql.trim();
        Matcher m;
        if ((m = SHOW_SCHEMAS.matcher(text)).matches()) {
            Map<String, Schema> schemas = databases.get(m.group(1).toUpperCase());
            if (schemas == null) {
                throw notFound("Database '" + m.group(1) + "'");
            }
            String database = m.group(1).toUpperCase();
            List<List<String>> rows = new ArrayList<>();
            // Only the name and database_name columns are returned, and only schemas created in
            // this stub, so the INFORMATION_SCHEMA schema that the real service lists in each
            // database never appears.
            schemas.keySet().forEach(name -> rows.add(List.of(name, database)));
            return new Result(List.of("name", "database_name"), rows);
        }
        if ((m = DESCRIBE_SCHEMA.matcher(text)).matches()) {
            Schema schema = existing(m.group(1), m.group(2));
            List<List<String>> rows = new ArrayList<>();
            schema.tables.keySet().forEach(name -> rows.add(List.of(name, "TABLE")));
            schema.views.forEach(name -> rows.add(List.of(name, "VIEW")));
            // The rows carry only name and kind, whereas the real DESCRIBE SCHEMA also gives other
            // columns such as created_on.
            return new Result(List.of("name", "kind"), rows);
        }
        if ((m = SELECT.matcher(text)).matches()) {
            return select(m.group(1), m.group(2), m.group(3), m.group(4));
        }
        if ((m = CALL.matcher(text)).matches()) {
            Schema schema = existing(m.group(1), m.group(2));
            List<String> args = arguments(m.group(4), bindings);
            if ("create_edge_node_schema".equalsIgnoreCase(m.group(3)) && args.size() == 4) {
                return createEdgeNodeSchema(m.group(1), schema, args);
            }
            if ("synch_device_messages".equalsIgnoreCase(m.group(3)) && args.isEmpty()) {
                return synchDeviceMessages(m.group(1), schema);
            }
            throw new SqlError("002140", "SQL compilation error: Unknown function " + m.group(3).toUpperCase());
        }
        throw new SqlError("001003", "SQL compilation error: syntax error, unsupported statement: " + text);
    }

    private Schema existing(String database, String schema) throws SqlError
    {
        Schema s = schema(database, schema);
        if (s == null) {
            throw notFound("Schema '" + database.toUpperCase() + "." + schema.toUpperCase() + "'");
        }
        return s;
    }

    private static SqlError notFound(String what)
    {
        return new SqlError("002003", "SQL compilation error: " + what + " does not exist or not authorized.");
    }

    private static List<String> arguments(String list, List<String> bindings) throws SqlError
    {
        List<String> args = new ArrayList<>();
        int next = 0;
        for (String arg : list.trim().isEmpty() ? new String[0] : list.split(",")) {
            String a = arg.trim();
            if ("?".equals(a)) {
                if (next >= bindings.size()) {
                    throw new SqlError("002049", "SQL compilation error: missing bind value " + (next + 1));
                }
                args.add(bindings.get(next++));
            } else if (a.startsWith("'") && a.endsWith("'")) {
                args.add(a.substring(1, a.length() - 1).replace("''", "'"));
            } else {
                args.add(a);
            }
        }
        return args;
    }

    private Result select(String database, String schemaName, String name, String where) throws SqlError
    {
        Schema schema = existing(database, schemaName);
        List<String> columns;
        List<Map<String, String>> rows;
        Table table = schema.tables.get(name.toUpperCase());
        if (table != null) {
            columns = table.columns;
            rows = table.rows;
        } else if (REGISTRY_VIEW.equalsIgnoreCase(name) && !schema.tables.isEmpty()) {
            columns = REGISTRY_COLUMNS;
            rows = registry(schema);
        } else {
            throw notFound("Object '" + database.toUpperCase() + "." + schemaName.toUpperCase() + "."
                    + name.toUpperCase() + "'");
        }
        Map<String, Pattern> filters = new LinkedHashMap<>();
        if (where != null) {
            Matcher m = LIKE.matcher(where.trim());
            int end = 0;
            while (m.find() && m.start() == end) {
                filters.put(m.group(1).toUpperCase(), m.group(2).equals("=")
                        ? Pattern.compile(Pattern.quote(m.group(3).replace("''", "'").replace("\\\\", "\\")))
                        : likePattern(m.group(3)));
                end = m.end();
            }
            // Only conditions of the form col LIKE or = a quoted literal, joined by AND, are
            // understood in this stub, and any other condition the real service would accept gives
            // this error.
            if (end != where.trim().length()) {
                throw new SqlError("001003", "SQL compilation error: unsupported condition: " + where);
            }
        }
        List<List<String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            boolean keep = true;
            for (Map.Entry<String, Pattern> f : filters.entrySet()) {
                // The column check runs per row, so a filter on an unknown column over an empty
                // table or view gives no error in this stub, while the real service rejects the
                // statement when compiling it.
                if (!columns.contains(f.getKey())) {
                    throw new SqlError("000904", "SQL compilation error: invalid identifier '" + f.getKey() + "'");
                }
                String v = row.get(f.getKey());
                keep &= v != null && f.getValue().matcher(v).matches();
            }
            if (keep) {
                out.add(columns.stream().map(row::get).toList());
            }
        }
        return new Result(columns, out);
    }

    // a LIKE literal: '' is a quote, \\ a backslash; then % and _ are wildcards and \ escapes
    private static Pattern likePattern(String literal)
    {
        String value = literal.replace("''", "'").replace("\\\\", "\\");
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                regex.append(Pattern.quote(String.valueOf(value.charAt(++i))));
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    private static List<Map<String, String>> registry(Schema schema) throws SqlError
    {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Table table : schema.tables.values()) {
            for (Map<String, String> message : table.rows) {
                if (!"NBIRTH".equals(message.get("MESSAGE_TYPE"))) {
                    continue;
                }
                Iterator<Map.Entry<String, JsonNode>> templates = payload(message).path("templates").fields();
                while (templates.hasNext()) {
                    Map.Entry<String, JsonNode> template = templates.next();
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("GROUP_ID", message.get("GROUP_ID"));
                    row.put("EDGE_NODE_ID", message.get("EDGE_NODE_ID"));
                    row.put("MACHINE", template.getKey());
                    row.put("TEMPLATE_DEFINITION", template.getValue().toString());
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static JsonNode payload(Map<String, String> message) throws SqlError
    {
        try {
            return MAPPER.readTree(message.get("PAYLOAD") == null ? "{}" : message.get("PAYLOAD"));
        } catch (Exception e) {
            throw new SqlError("100069", "Error parsing JSON: " + e.getMessage());
        }
    }

    private static String nodeSchemaName(String prefix, String groupId, String edgeNodeId)
    {
        return (prefix + groupId.replace('-', '_').replace(' ', '_') + "_"
                + edgeNodeId.replace('-', '_').replace(' ', '_')).toUpperCase();
    }

    private Result createEdgeNodeSchema(String database, Schema control, List<String> args) throws SqlError
    {
        String name = nodeSchemaName(args.get(0), args.get(1), args.get(2));
        Schema node = databases.get(database.toUpperCase()).computeIfAbsent(name, n -> new Schema());
        node.tables.putIfAbsent("DEVICE_MESSAGES", new Table(MESSAGE_COLUMNS));
        int created = 0;
        for (Map<String, String> template : registry(control)) {
            if (args.get(1).equals(template.get("GROUP_ID")) && args.get(2).equals(template.get("EDGE_NODE_ID"))) {
                String base = template.get("MACHINE").replaceAll("[\\W_]+", "_").toUpperCase().replaceAll("_+", "_");
                for (String view : List.of(base + "_VW", base + "_ASOF_VW")) {
                    if (!node.views.contains(view)) {
                        node.views.add(view);
                        created++;
                    }
                }
            }
        }
        return new Result(List.of("CREATE_EDGE_NODE_SCHEMA"),
                List.of(List.of("Schema " + name + " is ready, " + created + " view(s) created")));
    }

    private Result synchDeviceMessages(String database, Schema control) throws SqlError
    {
        int successes = 0;
        int failures = 0;
        ObjectNode failureError = null;
        for (Table table : control.tables.values()) {
            for (int i = 0; i < table.rows.size(); i++) {
                Map<String, String> message = table.rows.get(i);
                if (table.synced.get(i) || "NBIRTH".equals(message.get("MESSAGE_TYPE"))) {
                    continue;
                }
                String name = nodeSchemaName("NB_", message.get("GROUP_ID"), message.get("EDGE_NODE_ID"));
                Schema node = schema(database, name);
                if (node == null) {
                    failures++;
                    if (failureError == null) {
                        failureError = MAPPER.createObjectNode()
                                .put("schema", name)
                                .put("error", "Schema '" + database.toUpperCase() + "." + name
                                        + "' does not exist or not authorized.");
                    }
                    continue;
                }
                Table target = node.tables.get("DEVICE_MESSAGES");
                target.rows.add(message);
                target.synced.add(true);
                table.synced.set(i, true);
                successes++;
            }
        }
        ObjectNode result = MAPPER.createObjectNode().put("Success", successes).put("Failures", failures);
        if (failureError != null) {
            result.set("Failure_error", failureError);
        }
        return new Result(List.of("SYNCH_DEVICE_MESSAGES"), List.of(List.of(result.toString())));
    }
}
