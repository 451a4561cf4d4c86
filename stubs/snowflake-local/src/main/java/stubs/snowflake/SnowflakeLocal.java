// Stand-in for the warehouse service the 050_iotbridge library reaches through the JDBC driver
// and the streaming-ingest client: one local HTTP server (reach it with ssl=off in the JDBC
// connect string and an http:// url in the streaming properties) speaking their wire forms:
//   JDBC: login (user and password), query requests (bindings, asynchronous execution), query
//     status, result_scan of an asynchronous query's result, session close;
//   streaming ingest: client configure (a LOCAL_FS stage in a folder of this server), open and drop
//     channel, channel status, and blob registration, which decrypts each chunk of the uploaded
//     blob and stores its rows in the channel's table.
// The data and statements are Warehouse's. Sign-in is plain: the JDBC password must match, and a
// streaming request must carry a bearer token (its signature is not checked).
//
//   SnowflakeLocal PORT USER PASSWORD DATABASE.SCHEMA.TABLE...   (each one a message table)
package stubs.snowflake;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import net.snowflake.ingest.internal.apache.parquet.ParquetReadOptions;
import net.snowflake.ingest.internal.apache.parquet.bytes.HeapByteBufferAllocator;
import net.snowflake.ingest.internal.apache.parquet.filter2.compat.FilterCompat;
import net.snowflake.ingest.internal.apache.parquet.format.converter.ParquetMetadataConverter;
import net.snowflake.ingest.internal.apache.parquet.hadoop.util.HadoopCodecs;
import net.snowflake.ingest.internal.apache.parquet.column.page.PageReadStore;
import net.snowflake.ingest.internal.apache.parquet.conf.PlainParquetConfiguration;
import net.snowflake.ingest.internal.apache.parquet.example.data.Group;
import net.snowflake.ingest.internal.apache.parquet.example.data.simple.convert.GroupRecordConverter;
import net.snowflake.ingest.internal.apache.parquet.hadoop.BdecParquetReader;
import net.snowflake.ingest.internal.apache.parquet.hadoop.ParquetFileReader;
import net.snowflake.ingest.internal.apache.parquet.io.ColumnIOFactory;
import net.snowflake.ingest.internal.apache.parquet.io.RecordReader;
import net.snowflake.ingest.internal.apache.parquet.schema.MessageType;
import net.snowflake.ingest.utils.Cryptor;

public final class SnowflakeLocal implements AutoCloseable
{
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String ASYNC_CODE = "333334";

    private final Warehouse warehouse = new Warehouse();
    private final String user;
    private final String password;
    private final HttpServer server;
    private final Path stage;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Object> queries = new ConcurrentHashMap<>();
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();
    private final Map<String, String> tableKeys = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1);
    private final SecureRandom random = new SecureRandom();

    private static final class Channel
    {
        long clientSequencer;
        long rowSequencer;
        String offsetToken;
    }

    public SnowflakeLocal(int port, String user, String password, List<String> messageTables) throws IOException
    {
        this.user = user;
        this.password = password;
        messageTables.forEach(warehouse::createMessageTable);
        stage = Files.createTempDirectory("snowflake-local-stage");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length < 4) {
            System.err.println("usage: SnowflakeLocal PORT USER PASSWORD DATABASE.SCHEMA.TABLE...");
            System.exit(2);
        }
        SnowflakeLocal local = new SnowflakeLocal(Integer.parseInt(args[0]), args[1], args[2],
                Arrays.asList(args).subList(3, args.length));
        System.out.println("Warehouse stand-in listening on " + local.url());
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public Warehouse warehouse()
    {
        return warehouse;
    }

    @Override
    public void close()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            JsonNode body = readBody(exchange);
            ObjectNode reply;
            if (path.startsWith("/v1/streaming/")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.startsWith("Bearer ")) {
                    send(exchange, 401, MAPPER.createObjectNode().put("status_code", 401).put("message", "Unauthorized"));
                    return;
                }
                reply = streaming(path, body);
            } else if (path.equals("/session/v1/login-request")) {
                reply = login(body);
            } else if (path.equals("/session") || path.startsWith("/telemetry/")) {
                // A session-close request gets a plain success in this stub and its token stays in
                // sessions, so the token still works afterwards, whereas the real service ends the
                // session.
                reply = ok(null);
            } else if (sessions.containsKey(token(exchange))) {
                if (path.equals("/queries/v1/query-request")) {
                    reply = query(body);
                } else if (path.startsWith("/monitoring/queries/")) {
                    reply = status(path.substring("/monitoring/queries/".length()));
                } else {
                    reply = error("000404", "Unknown request " + path);
                }
            } else {
                reply = error("390112", "Your session has expired. Please login again.");
            }
            send(exchange, 200, reply);
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
            send(exchange, 500, error("000603", String.valueOf(e)));
        }
    }

    private static JsonNode readBody(HttpExchange exchange) throws IOException
    {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        byte[] bytes = in.readAllBytes();
        return bytes.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(bytes);
    }

    private static void send(HttpExchange exchange, int code, JsonNode reply) throws IOException
    {
        byte[] bytes = MAPPER.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String token(HttpExchange exchange)
    {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int start = auth == null ? -1 : auth.indexOf("Token=\"");
        return start < 0 ? "" : auth.substring(start + 7, auth.indexOf('"', start + 7));
    }

    private static ObjectNode ok(JsonNode data)
    {
        ObjectNode reply = MAPPER.createObjectNode();
        reply.set("data", data);
        reply.putNull("code");
        reply.putNull("message");
        return reply.put("success", true);
    }

    private static ObjectNode error(String code, String message)
    {
        ObjectNode reply = MAPPER.createObjectNode().put("code", code).put("message", message).put("success", false);
        reply.putObject("data").put("errorCode", code).put("sqlState", "42000");
        return reply;
    }

    // ---- JDBC

    private ObjectNode login(JsonNode body)
    {
        JsonNode data = body.path("data");
        if (!user.equalsIgnoreCase(data.path("LOGIN_NAME").asText()) || !password.equals(data.path("PASSWORD").asText())) {
            return error("390100", "Incorrect username or password was specified.");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        ObjectNode reply = MAPPER.createObjectNode()
                .put("token", token)
                .put("masterToken", UUID.randomUUID().toString())
                .put("validityInSeconds", 3600)
                .put("masterValidityInSeconds", 14400)
                .put("serverVersion", "local")
                .put("sessionId", ids.getAndIncrement())
                .put("healthCheckInterval", 45);
        reply.putArray("parameters").addObject().put("name", "AUTOCOMMIT").put("value", true);
        reply.putObject("sessionInfo");
        return ok(reply);
    }

    private ObjectNode query(JsonNode body)
    {
        String sql = body.path("sqlText").asText();
        String queryId = UUID.randomUUID().toString();
        if (body.path("describeOnly").asBoolean()) {
            // A describe-only request gets no columns at all in this stub, whereas the real
            // service answers it with the statement's result columns without running it.
            return ok(resultData(queryId, new Warehouse.Result(List.of(), List.of())));
        }
        String scanned = resultScanId(sql);
        Object outcome;
        if (scanned != null) {
            outcome = queries.get(scanned);
            if (outcome == null) {
                return error("000709", "Statement " + scanned + " not found");
            }
        } else {
            List<String> bindings = new ArrayList<>();
            JsonNode binds = body.path("bindings");
            for (int i = 1; binds.has(String.valueOf(i)); i++) {
                JsonNode value = binds.path(String.valueOf(i)).path("value");
                bindings.add(value.isNull() ? null : value.asText());
            }
            try {
                outcome = warehouse.execute(sql, bindings);
            } catch (Warehouse.SqlError e) {
                outcome = e;
            }
        }
        queries.put(queryId, outcome);
        // The statement has already run by this point, so asynchronous execution here only changes
        // the form of the reply, and a later status is never a running one, unlike the real
        // service.
        if (body.path("asyncExec").asBoolean()) {
            ObjectNode data = MAPPER.createObjectNode().put("queryId", queryId)
                    .put("getResultUrl", "/queries/" + queryId + "/result");
            return ok(data).put("code", ASYNC_CODE).put("message", "Asynchronous execution in progress.");
        }
        if (outcome instanceof Warehouse.SqlError e) {
            ObjectNode reply = error(e.code, e.getMessage());
            ((ObjectNode) reply.get("data")).put("queryId", queryId);
            return reply;
        }
        return ok(resultData(queryId, (Warehouse.Result) outcome));
    }

    private static String resultScanId(String sql)
    {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)\\s*select \\* from table\\(result_scan\\('([^']+)'\\)\\)\\s*").matcher(sql);
        return m.matches() ? m.group(1) : null;
    }

    private static ObjectNode resultData(String queryId, Warehouse.Result result)
    {
        ObjectNode data = MAPPER.createObjectNode();
        ArrayNode rowtype = data.putArray("rowtype");
        for (String column : result.columns()) {
            // Every column is reported as nullable text of the maximum length in this stub,
            // whatever its values, while the real service reports each column's own type.
            rowtype.addObject().put("name", column).put("type", "text").put("nullable", true)
                    .put("length", 16777216).put("byteLength", 16777216).put("precision", 0).put("scale", 0);
        }
        ArrayNode rowset = data.putArray("rowset");
        for (List<String> row : result.rows()) {
            ArrayNode r = rowset.addArray();
            row.forEach(r::add);
        }
        data.put("total", result.rows().size()).put("returned", result.rows().size())
                .put("queryId", queryId).put("queryResultFormat", "json")
                .put("statementTypeId", 0x1000).put("version", 1);
        data.putArray("parameters");
        return data;
    }

    private ObjectNode status(String queryId)
    {
        Object outcome = queries.get(queryId);
        ObjectNode query = MAPPER.createObjectNode().put("id", queryId);
        if (outcome == null) {
            return ok(MAPPER.createObjectNode().set("queries", MAPPER.createArrayNode()));
        } else if (outcome instanceof Warehouse.SqlError e) {
            query.put("status", "FAILED_WITH_ERROR").put("errorCode", Integer.parseInt(e.code))
                    .put("errorMessage", e.getMessage());
        } else {
            query.put("status", "SUCCESS");
        }
        ObjectNode data = MAPPER.createObjectNode();
        data.putArray("queries").add(query);
        return ok(data);
    }

    // ---- streaming ingest

    private ObjectNode streaming(String path, JsonNode body) throws Exception
    {
        ObjectNode reply = MAPPER.createObjectNode().put("status_code", 0).put("message", "Success");
        switch (path) {
            case "/v1/streaming/client/configure/" -> {
                reply.put("prefix", "local" + Long.toString(ids.getAndIncrement(), 36)).put("deployment_id", 1L);
                reply.putObject("stage_location").put("locationType", "LOCAL_FS")
                        .put("location", stage.toString()).put("path", "").put("isClientSideEncrypted", true)
                        .putObject("creds");
            }
            case "/v1/streaming/channels/open/" -> {
                String db = body.path("database").asText();
                String schema = body.path("schema").asText();
                String table = body.path("table").asText();
                if (warehouse.table(db, schema, table) == null) {
                    return reply.put("status_code", 4)
                            .put("message", "The supplied table does not exist or is not authorized");
                }
                Channel channel = channels.computeIfAbsent(key(db, schema, table, body.path("channel").asText()),
                        k -> new Channel());
                synchronized (channel) {
                    channel.clientSequencer++;
                    reply.put("database", db.toUpperCase()).put("schema", schema.toUpperCase())
                            .put("table", table.toUpperCase()).put("channel", body.path("channel").asText())
                            .put("client_sequencer", channel.clientSequencer)
                            .put("row_sequencer", channel.rowSequencer)
                            .put("offset_token", channel.offsetToken)
                            .put("encryption_key", tableKey(db, schema, table))
                            .put("encryption_key_id", 1L);
                }
                ArrayNode columns = reply.putArray("table_columns");
                int ordinal = 1;
                for (String column : Warehouse.MESSAGE_COLUMNS) {
                    columns.addObject().put("name", column).put("type", "VARCHAR(16777216)")
                            .put("logical_type", "TEXT").put("physical_type", "LOB").put("nullable", true)
                            .put("byte_length", 16777216).put("length", 16777216).put("ordinal", ordinal++);
                }
            }
            case "/v1/streaming/channels/status/" -> {
                ArrayNode out = reply.putArray("channels");
                for (JsonNode c : body.path("channels")) {
                    Channel channel = channels.get(key(c.path("database").asText(), c.path("schema").asText(),
                            c.path("table").asText(), c.path("channel_name").asText()));
                    ObjectNode status = out.addObject();
                    if (channel == null) {
                        status.put("status_code", 4);
                    } else {
                        synchronized (channel) {
                            status.put("status_code", 0).put("persisted_client_sequencer", channel.clientSequencer)
                                    .put("persisted_row_sequencer", channel.rowSequencer)
                                    .put("persisted_offset_token", channel.offsetToken);
                        }
                    }
                }
            }
            case "/v1/streaming/channels/drop/" -> {
                channels.remove(key(body.path("database").asText(), body.path("schema").asText(),
                        body.path("table").asText(), body.path("channel").asText()));
                reply.put("database", body.path("database").asText()).put("schema", body.path("schema").asText())
                        .put("table", body.path("table").asText()).put("channel", body.path("channel").asText());
            }
            case "/v1/streaming/channels/write/blobs/" -> {
                ArrayNode blobs = reply.putArray("blobs");
                for (JsonNode blob : body.path("blobs")) {
                    blobs.addObject().set("chunks", registerBlob(blob));
                }
            }
            default -> reply.put("status_code", 404).put("message", "Unknown request " + path);
        }
        return reply;
    }

    private static String key(String db, String schema, String table, String channel)
    {
        return (db + "." + schema + "." + table).toUpperCase() + "/" + channel;
    }

    private String tableKey(String db, String schema, String table)
    {
        return tableKeys.computeIfAbsent((db + "." + schema + "." + table).toUpperCase(), k -> {
            byte[] key = new byte[32];
            random.nextBytes(key);
            return Base64.getEncoder().encodeToString(key);
        });
    }

    // The SDK's jar leaves out the Hadoop input format that ParquetReadOptions.Builder loads, so the
    // read options are made with their constructor: no filters, plain heap buffers.
    private static ParquetReadOptions readOptions() throws IOException
    {
        PlainParquetConfiguration conf = new PlainParquetConfiguration();
        try {
            for (Constructor<?> c : ParquetReadOptions.class.getDeclaredConstructors()) {
                if (c.getParameterCount() == 18) {
                    c.setAccessible(true);
                    return (ParquetReadOptions) c.newInstance(false, false, false, false, false, false, false, false, false,
                            FilterCompat.NOOP, ParquetMetadataConverter.NO_FILTER, HadoopCodecs.newFactory(conf, 0),
                            new HeapByteBufferAllocator(), 8 << 20, new HashMap<String, String>(), null, null, conf);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException("Unable to make the Parquet read options", e);
        }
        throw new IOException("No known ParquetReadOptions constructor");
    }

    // the rows of a chunk (a Parquet file whose columns are the table's, in order)
    private static List<Map<String, String>> readRows(byte[] chunk) throws IOException
    {
        List<Map<String, String>> rows = new ArrayList<>();
        ParquetReadOptions options = readOptions();
        try (ParquetFileReader reader = ParquetFileReader.open(new BdecParquetReader.BdecInputFile(chunk), options)) {
            MessageType schema = reader.getFooter().getFileMetaData().getSchema();
            for (PageReadStore pages = reader.readNextRowGroup(); pages != null; pages = reader.readNextRowGroup()) {
                RecordReader<Group> records = new ColumnIOFactory().getColumnIO(schema)
                        .getRecordReader(pages, new GroupRecordConverter(schema));
                for (long i = 0; i < pages.getRowCount(); i++) {
                    Group record = records.read();
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int c = 0; c < Warehouse.MESSAGE_COLUMNS.size(); c++) {
                        row.put(Warehouse.MESSAGE_COLUMNS.get(c),
                                record.getFieldRepetitionCount(c) == 0 ? null : record.getValueToString(c, 0));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private ArrayNode registerBlob(JsonNode blob) throws Exception
    {
        String path = blob.path("path").asText();
        byte[] bytes = Files.readAllBytes(stage.resolve(path));
        ArrayNode chunks = MAPPER.createArrayNode();
        for (JsonNode chunk : blob.path("chunks")) {
            String db = chunk.path("database").asText();
            String schema = chunk.path("schema").asText();
            String tableName = chunk.path("table").asText();
            int start = chunk.path("chunk_start_offset").asInt();
            int length = chunk.path("chunk_length").asInt();
            byte[] plain = Cryptor.decrypt(Arrays.copyOfRange(bytes, start, start + length),
                    tableKey(db, schema, tableName), path, start / 16);
            List<Map<String, String>> rows = readRows(plain);
            Warehouse.Table table = warehouse.table(db, schema, tableName);
            warehouse.append(table, rows);
            ObjectNode status = chunks.addObject().put("database", db).put("schema", schema).put("table", tableName);
            ArrayNode channelStatus = status.putArray("channels");
            for (JsonNode c : chunk.path("channels")) {
                Channel channel = channels.get(key(db, schema, tableName, c.path("channel_name").asText()));
                if (channel != null) {
                    synchronized (channel) {
                        channel.rowSequencer = c.path("row_sequencer").asLong();
                        channel.offsetToken = c.path("offset_token").isNull() ? null : c.path("offset_token").asText();
                    }
                }
                channelStatus.addObject().put("channel", c.path("channel_name").asText())
                        .put("client_sequencer", c.path("client_sequencer").asLong())
                        .put("status_code", channel == null ? 4 : 0);
            }
        }
        return chunks;
    }
}
