/*
 * Answers the Minerva gRPC calls from state kept in memory per session id: the session's folder,
 * the attributes of its open connections and the outputs its flows wrote, with many calls first
 * passing the id through known(), which opens an id not seen before. Queries from select and
 * selectInto are planned by AqlQuery against a resolver from relations(), which looks for a table
 * first in the data source's connection, then in the session's outputs, then in its text
 * connections' files or folders, and last in its postgres connections. select streams Results
 * batches until one has no columns. selectInto casts every field to text and writes either a file
 * or a CREATE TABLE AS in the session's schema, committing only when the call was not cancelled.
 * Each running statement is kept under a request id from requestIds, so that cancelQuery or the
 * call's cancellation can cancel it.
 */
package com.vallalor.stubs.minerva;

import com.vallalor.minerva.protobuf.AccessTokenRequest;
import com.vallalor.minerva.protobuf.AppVersionReply;
import com.vallalor.minerva.protobuf.CrashDumpReply;
import com.vallalor.minerva.protobuf.DesktopInfoReply;
import com.vallalor.minerva.protobuf.EntitlementsReply;
import com.vallalor.minerva.protobuf.RegistrationInfoReply;
import com.vallalor.minerva.protobuf.CancelQueryRequest;
import com.vallalor.minerva.protobuf.CloneConnectionRequest;
import com.vallalor.minerva.protobuf.ConnectRequest;
import com.vallalor.minerva.protobuf.ConnectResponse;
import com.vallalor.minerva.protobuf.ConnectionRequest;
import com.vallalor.minerva.protobuf.DataSourceException;
import com.vallalor.minerva.protobuf.DropTableRequest;
import com.vallalor.minerva.protobuf.FieldInfo;
import com.vallalor.minerva.protobuf.HealthReply;
import com.vallalor.minerva.protobuf.KeychainEntry;
import com.vallalor.minerva.protobuf.KeychainReply;
import com.vallalor.minerva.protobuf.ListFunctionsResponse;
import com.vallalor.minerva.protobuf.ListTablesResponse;
import com.vallalor.minerva.protobuf.QueryRequest;
import com.vallalor.minerva.protobuf.ResultBatch;
import com.vallalor.minerva.protobuf.SelectIntoReply;
import com.vallalor.minerva.protobuf.SelectIntoRequest;
import com.vallalor.minerva.protobuf.TableFieldsRequest;
import com.vallalor.minerva.protobuf.TableFieldsResponse;
import com.vallalor.minerva.protobuf.TableInfo;
import com.vallalor.minerva.protobuf.TextFileMetadataResponse;
import com.vallalor.minerva.protobuf.TextFileRequest;
import com.vallalor.minerva.protobuf.AccessTokenResponse;
import com.vallalor.minerva.protobuf.AuthenticateRequest;
import com.vallalor.minerva.protobuf.AuthenticateResponse;
import com.vallalor.minerva.protobuf.ErrorInfo;
import com.vallalor.minerva.protobuf.ErrorSource;
import com.vallalor.minerva.protobuf.InitSessionRequest;
import com.vallalor.minerva.protobuf.InitSessionResponse;
import com.vallalor.minerva.protobuf.LicenseStateRequest;
import com.vallalor.minerva.protobuf.LicenseStateResponse;
import com.vallalor.minerva.protobuf.MinervaServiceGrpc;
import com.vallalor.minerva.protobuf.SessionRequest;
import com.vallalor.minerva.protobuf.StatusCode;
import com.vallalor.minerva.protobuf.StatusResponse;

import io.grpc.Context;
import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the Minerva data service, the native host process the flow web server reaches over
 * gRPC (044's minerva.proto MinervaService), with the Hyper engine behind it. A session is a working
 * folder under the root directory and a schema of the local PostgreSQL database ({@link Workspace});
 * its connections are delimited text files ("textscan") and PostgreSQL tables ("postgres"), listed
 * in the folder's "connections" subfolder. Queries (AQL) run as PostgreSQL queries ({@link AqlQuery})
 * over the files and tables loaded into the session's schema; their rows go back in batches or are
 * written to a text file or a table of the schema. The calc functions it lists and evaluates are
 * those of {@link Functions}. It reaches no other data provider, so sign-ins to providers
 * (Authenticate, GetLatestAccessToken) are refused, and it holds no product licence
 * (GetLicenseState answers "no-license"; no entitlements, no registration).
 *
 * <p>Start: {@code java -jar stubs/minerva/target/minerva-1.0-SNAPSHOT.jar [port [rootDir]]}; port 0
 * picks a free one. It binds 127.0.0.1 and prints the port it listens on.
 */
public class MinervaStandIn extends MinervaServiceGrpc.MinervaServiceImplBase {

    private final Path root;
    private final Map<String, Path> sessions = new ConcurrentHashMap<>();
    /** Connections of each session: id to attributes. */
    private final Map<String, Map<String, Map<String, String>>> connections = new ConcurrentHashMap<>();
    /**
     * What the session's flows wrote (caches, extracts, text files), by the bare table name of the
     * output: the session table's name, or the text file as a textscan connection.
     */
    private final Map<String, Map<String, Map<String, String>>> outputs = new ConcurrentHashMap<>();
    private final Map<Long, Statement> running = new ConcurrentHashMap<>();
    private final AtomicLong requestIds = new AtomicLong();
    private final Workspace workspace = new Workspace();

    public MinervaStandIn(Path root) {
        this.root = root;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path root = args.length > 1 ? Paths.get(args[1])
                : Paths.get(System.getProperty("java.io.tmpdir"), "minerva-standin");
        Server server = start(port, root);
        System.out.println("Minerva stand-in listening on 127.0.0.1:" + server.getPort() + ", sessions under " + root);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        server.awaitTermination();
    }

    /** Starts the service on 127.0.0.1 (port 0 picks a free port). */
    public static Server start(int port, Path root) throws IOException {
        Files.createDirectories(root);
        return NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port))
                .addService(new MinervaStandIn(root))
                .build()
                .start();
    }

    @Override
    public void initSession(InitSessionRequest request, StreamObserver<InitSessionResponse> observer) {
        String id = request.getSessionId().isEmpty() ? UUID.randomUUID().toString() : request.getSessionId();
        InitSessionResponse.Builder response = InitSessionResponse.newBuilder().setSessionId(id);
        try {
            openSession(id, request.getCommand(), request.getArgs());
        } catch (IOException | IllegalArgumentException e) {
            response.setErrorInfo(error(StatusCode.INVALID_ARGUMENT, ErrorSource.CLIENT, "cannot open session " + id + ": " + e.getMessage()));
        }
        reply(observer, response.build());
    }

    private synchronized void openSession(String id, String command, String args) throws IOException {
        Path folder = root.resolve(safeName(id));
        Files.createDirectories(folder.resolve("connections"));
        Files.writeString(folder.resolve("session.properties"), "command=" + command + "\nargs=" + args + "\n");
        sessions.put(id, folder);
        connections.putIfAbsent(id, new ConcurrentHashMap<>());
        outputs.putIfAbsent(id, new ConcurrentHashMap<>());
    }

    /**
     * Whether the session is open. A session the app never opened (the desktop app's one session)
     * is opened on its first call; an empty or malformed id is none.
     */
    private boolean known(String id) {
        if (sessions.containsKey(id)) {
            return true;
        }
        try {
            openSession(id, "", "");
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void removeSession(SessionRequest request, StreamObserver<StatusResponse> observer) {
        Path folder = sessions.remove(request.getSessionId());
        if (folder == null) {
            reply(observer, StatusResponse.newBuilder().setErrorInfo(notFound(request.getSessionId())).build());
            return;
        }
        deleteTree(folder);
        connections.remove(request.getSessionId());
        outputs.remove(request.getSessionId());
        workspace.dropSchema(request.getSessionId());
        reply(observer, StatusResponse.getDefaultInstance());
    }

    @Override
    public void removeAllConnections(SessionRequest request, StreamObserver<StatusResponse> observer) {
        known(request.getSessionId());
        Path folder = sessions.get(request.getSessionId());
        if (folder == null) {
            reply(observer, StatusResponse.newBuilder().setErrorInfo(notFound(request.getSessionId())).build());
            return;
        }
        Path connections = folder.resolve("connections");
        deleteTree(connections);
        this.connections.get(request.getSessionId()).clear();
        try {
            Files.createDirectories(connections);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reply(observer, StatusResponse.getDefaultInstance());
    }

    @Override
    public void authenticate(AuthenticateRequest request, StreamObserver<AuthenticateResponse> observer) {
        ErrorInfo error = known(request.getSessionId())
                ? error(StatusCode.UNAVAILABLE, ErrorSource.DATASOURCE,
                        "sign-in to " + request.getProvider() + " is not available in this data service")
                : notFound(request.getSessionId());
        reply(observer, AuthenticateResponse.newBuilder().setErrorInfo(error).build());
    }

    @Override
    public void getLatestAccessToken(AccessTokenRequest request, StreamObserver<AccessTokenResponse> observer) {
        ErrorInfo error = known(request.getSessionId())
                ? error(StatusCode.NOT_FOUND, ErrorSource.DATASOURCE, "no access token for connection " + request.getConnectionId())
                : notFound(request.getSessionId());
        reply(observer, AccessTokenResponse.newBuilder().setErrorInfo(error).build());
    }

    /**
     * The licence this data service holds: none. It activates no licence and starts no trial.
     */
    @Override
    public void getLicenseState(LicenseStateRequest request, StreamObserver<LicenseStateResponse> observer) {
        reply(observer, licenseState());
    }

    protected LicenseStateResponse licenseState() {
        return LicenseStateResponse.newBuilder().setLicenseState("no-license").setAllowsFlows(false).build();
    }

    /** The process id of this service. */
    @Override
    public void getHealth(LicenseStateRequest request, StreamObserver<HealthReply> observer) {
        reply(observer, HealthReply.newBuilder().setPid(ProcessHandle.current().pid()).build());
    }

    /** The credentials (user name and password attributes) of the session's open connections. */
    @Override
    public void getKeychain(SessionRequest request, StreamObserver<KeychainReply> observer) {
        if (!known(request.getSessionId())) {
            reply(observer, KeychainReply.newBuilder().setErrorInfo(notFound(request.getSessionId())).build());
            return;
        }
        KeychainReply.Builder reply = KeychainReply.newBuilder();
        connections.get(request.getSessionId()).forEach((id, attributes) -> {
            KeychainEntry.Builder entry = KeychainEntry.newBuilder().setConnectionId(id);
            attributes.forEach((key, value) -> {
                if (key.equals("username") || key.equals("password")) {
                    entry.putAttributes(key, value);
                }
            });
            if (entry.getAttributesCount() > 0) {
                reply.addEntries(entry);
            }
        });
        reply(observer, reply.build());
    }

    /**
     * This service's own version: the build version of its jar (Implementation-Version), empty when
     * it runs from unpacked classes.
     */
    @Override
    public void getAppVersionInfo(LicenseStateRequest request, StreamObserver<AppVersionReply> observer) {
        String version = Objects.requireNonNullElse(MinervaStandIn.class.getPackage().getImplementationVersion(), "");
        reply(observer, AppVersionReply.newBuilder().setBuildVersion(version).setProductVersion(version)
                .setAboutVersion(version).setExternalVersion(version).build());
    }

    /** No desktop analytics application is installed beside this service. */
    @Override
    public void getDesktopInfo(LicenseStateRequest request, StreamObserver<DesktopInfoReply> observer) {
        reply(observer, DesktopInfoReply.newBuilder()
                .setErrorMessage("No desktop application is installed beside this data service.").build());
    }

    /** This service writes no crash dumps. */
    @Override
    public void newCrashDumpExists(LicenseStateRequest request, StreamObserver<CrashDumpReply> observer) {
        reply(observer, CrashDumpReply.newBuilder().setNewCrashDumpsExist(false).build());
    }

    /** The product licences this service holds: none (see getLicenseState). */
    @Override
    public void lookupEntitlements(LicenseStateRequest request, StreamObserver<EntitlementsReply> observer) {
        reply(observer, EntitlementsReply.getDefaultInstance());
    }

    /** No product registration was made with this service: no registration fields. */
    @Override
    public void getRegistrationInfo(LicenseStateRequest request, StreamObserver<RegistrationInfoReply> observer) {
        reply(observer, RegistrationInfoReply.getDefaultInstance());
    }

    @Override
    public void listFedEngineFunctions(SessionRequest request, StreamObserver<ListFunctionsResponse> observer) {
        reply(observer, ListFunctionsResponse.newBuilder().addAllFunctions(Functions.list()).build());
    }

    @Override
    public void connectToServer(ConnectRequest request, StreamObserver<ConnectResponse> observer) {
        reply(observer, connect(request.getSessionId(), request.getConnectionId(),
                new HashMap<>(request.getConnectionAttributesMap())));
    }

    @Override
    public void cloneConnection(CloneConnectionRequest request, StreamObserver<ConnectResponse> observer) {
        known(request.getSessionId());
        Map<String, Map<String, String>> open = connections.get(request.getSessionId());
        Map<String, String> original = open == null ? null : open.get(request.getOriginalConnectionId());
        if (original == null) {
            reply(observer, ConnectResponse.newBuilder().setErrorInfo(open == null ? notFound(request.getSessionId())
                    : error(StatusCode.NOT_FOUND, ErrorSource.CLIENT, "no connection " + request.getOriginalConnectionId()))
                    .build());
            return;
        }
        Map<String, String> attributes = new HashMap<>(original);
        attributes.putAll(request.getModifiedAttributesMap());
        reply(observer, connect(request.getSessionId(), request.getNewConnectionId(), attributes));
    }

    private ConnectResponse connect(String sessionId, String connectionId, Map<String, String> attributes) {
        known(sessionId);
        Map<String, Map<String, String>> open = connections.get(sessionId);
        if (open == null) {
            return ConnectResponse.newBuilder().setErrorInfo(notFound(sessionId)).build();
        }
        try {
            String type = attributes.getOrDefault("class", "");
            List<String> tables = List.of();
            if (type.equals("textscan") && !"yes".equals(attributes.get("output-to-csv-file"))) {
                Path file = textFile(attributes);
                if (attributes.getOrDefault("filename", "").isEmpty() && Files.isDirectory(file)) {
                    // a folder (a union of its files): each input of the union names its file
                } else if (!Files.isRegularFile(file)) {
                    return ConnectResponse.newBuilder().setErrorInfo(dataSourceError("The file " + file + " cannot be found")).build();
                } else {
                    tables = List.of(TextFiles.tableName(file.getFileName().toString()));
                }
            } else if (type.equals("postgres")) {
                tables = workspace.postgresTables(attributes);
            }
            open.put(connectionId, attributes);
            Path folder = sessions.get(sessionId).resolve("connections");
            StringBuilder text = new StringBuilder();
            attributes.forEach((k, v) -> text.append(k).append('=').append(k.contains("password") ? "***" : v).append('\n'));
            Files.writeString(folder.resolve(Integer.toHexString(connectionId.hashCode()) + ".properties"), text);
            ConnectResponse.Builder response = ConnectResponse.newBuilder().setConnectionId(connectionId)
                    .putAllConnectionAttributes(attributes);
            tables.forEach(t -> response.addTables(TableInfo.newBuilder().setName(t).setCaption(t).setIcon("ListItem")));
            return response.build();
        } catch (Exception e) {
            return ConnectResponse.newBuilder().setErrorInfo(dataSourceError(e.getMessage())).build();
        }
    }

    @Override
    public void removeConnection(ConnectionRequest request, StreamObserver<StatusResponse> observer) {
        known(request.getSessionId());
        Map<String, Map<String, String>> open = connections.get(request.getSessionId());
        if (open == null) {
            reply(observer, StatusResponse.newBuilder().setErrorInfo(notFound(request.getSessionId())).build());
            return;
        }
        open.remove(request.getConnectionId());
        try {
            Files.deleteIfExists(sessions.get(request.getSessionId()).resolve("connections")
                    .resolve(Integer.toHexString(request.getConnectionId().hashCode()) + ".properties"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reply(observer, StatusResponse.getDefaultInstance());
    }

    @Override
    public void getConnectionAttributes(ConnectionRequest request, StreamObserver<ConnectResponse> observer) {
        Map<String, String> attributes = openConnection(request.getSessionId(), request.getConnectionId());
        reply(observer, attributes == null ? ConnectResponse.newBuilder().setErrorInfo(noConnection(request)).build()
                : ConnectResponse.newBuilder().setConnectionId(request.getConnectionId())
                        .putAllConnectionAttributes(attributes).build());
    }

    @Override
    public void listTables(ConnectionRequest request, StreamObserver<ListTablesResponse> observer) {
        Map<String, String> attributes = openConnection(request.getSessionId(), request.getConnectionId());
        if (attributes == null) {
            reply(observer, ListTablesResponse.newBuilder().setErrorInfo(noConnection(request)).build());
            return;
        }
        ListTablesResponse.Builder response = ListTablesResponse.newBuilder();
        try {
            List<String> tables = "postgres".equals(attributes.get("class")) ? workspace.postgresTables(attributes)
                    : List.of(TextFiles.tableName(textFile(attributes).getFileName().toString()));
            tables.forEach(t -> response.addTables(TableInfo.newBuilder().setName(t).setCaption(t).setIcon("ListItem")));
        } catch (Exception e) {
            response.setErrorInfo(dataSourceError(e.getMessage()));
        }
        reply(observer, response.build());
    }

    @Override
    public void listTableFields(TableFieldsRequest request, StreamObserver<TableFieldsResponse> observer) {
        Map<String, String> attributes = new HashMap<>(request.getConnectionAttributesMap());
        Map<String, String> open = openConnection(request.getSessionId(), request.getConnectionId());
        if (open != null) {
            attributes.putAll(open);
        }
        TableFieldsResponse.Builder response = TableFieldsResponse.newBuilder();
        try {
            Map<String, String> columns;
            if ("postgres".equals(attributes.get("class"))) {
                if (!request.getCustomSql().isEmpty()) {
                    throw new IllegalArgumentException("custom SQL is not read by this data service");
                }
                columns = workspace.postgresColumns(attributes, request.getTable());
            } else {
                columns = TextFiles.scan(textFile(attributes), attributes.get("separator"), null, attributes.get("charset")).columns;
            }
            long ordinal = 0;
            for (Map.Entry<String, String> column : columns.entrySet()) {
                response.addFields(field(column.getKey(), column.getValue(), ordinal++));
            }
        } catch (Exception e) {
            response.setErrorInfo(dataSourceError(e.getMessage()));
        }
        reply(observer, response.build());
    }

    @Override
    public void getTextFileMetadata(TextFileRequest request, StreamObserver<TextFileMetadataResponse> observer) {
        Path file = Paths.get(request.getFilename());
        if (!file.isAbsolute() && !request.getDirectory().isEmpty()) {
            file = Paths.get(request.getDirectory()).resolve(request.getFilename());
        }
        TextFileMetadataResponse.Builder response = TextFileMetadataResponse.newBuilder().setFilename(file.toString());
        try {
            TextFiles.Layout layout = TextFiles.scan(file, request.getColumnDelimiter(), request.getTextQuoteCharacter(),
                    request.getCharacterSet());
            response.setColumnDelimiter(String.valueOf(layout.delimiter)).setTextQuoteCharacter(String.valueOf(layout.quote))
                    .setCharacterSet(layout.charset.name()).setLocale("en_US").setNumberOfHeaderRows(1);
            long ordinal = 0;
            for (Map.Entry<String, String> column : layout.columns.entrySet()) {
                response.addColumns(field(column.getKey(), column.getValue(), ordinal++));
            }
        } catch (Exception e) {
            response.setErrorInfo(dataSourceError("The file " + file + " cannot be read: " + e.getMessage()));
        }
        reply(observer, response.build());
    }

    /**
     * Runs the query and streams its rows, chunk_size rows a batch (1000 when none is given).
     */
    @Override
    public void select(QueryRequest request, StreamObserver<ResultBatch> observer) {
        if (!known(request.getSessionId())) {
            reply(observer, ResultBatch.newBuilder().setErrorInfo(notFound(request.getSessionId())).build());
            return;
        }
        long id = requestIds.incrementAndGet();
        try (Connection connection = workspace.open()) {
            connection.setAutoCommit(false);
            AqlQuery query = new AqlQuery(request.getQueryText(), relations(connection, request.getSessionId(), request.getTdsContent()));
            try (PreparedStatement statement = prepare(connection, query.sql, query)) {
                running.put(id, statement);
                statement.setFetchSize(1000);
                try (ResultSet rs = statement.executeQuery()) {
                    List<String> names = new ArrayList<>(query.fields.keySet());
                    List<String> types = new ArrayList<>(query.fields.values());
                    int chunk = request.getChunkSize() > 0 ? Math.min(request.getChunkSize(), 100_000) : 1000;
                    ResultBatch batch;
                    while ((batch = Results.batch(rs, names, types, chunk)).getColumnsCount() > 0) {
                        observer.onNext(batch.toBuilder().setRequestId(id).build());
                    }
                }
            } finally {
                running.remove(id);
            }
            observer.onCompleted();
        } catch (Exception e) {
            reply(observer, ResultBatch.newBuilder().setRequestId(id).setErrorInfo(queryError(e)).build());
        }
    }

    /**
     * Runs the query and writes its rows: to a text file for a "textscan" output connection, else to a
     * table of the session's schema named by the connection's tablename, which later queries read (its rows numbered
     * in the request's serial column, when it names one).
     */
    @Override
    public void selectInto(SelectIntoRequest request, StreamObserver<SelectIntoReply> observer) {
        String sessionId = request.getSessionId();
        if (!known(sessionId)) {
            reply(observer, SelectIntoReply.newBuilder().setErrorInfo(notFound(sessionId)).build());
            return;
        }
        long id = requestIds.incrementAndGet();
        // The app cancels the call when it cancels the flow run: the query is cancelled with it.
        Context.current().addListener(context -> cancelRunning(id), Runnable::run);
        Map<String, String> output = request.getConnectionAttributesMap();
        Path textOutput = null;
        try (Connection connection = workspace.open()) {
            connection.setAutoCommit(false);
            AqlQuery query = new AqlQuery(request.getQueryText(), relations(connection, sessionId, request.getTdsContent()));
            StringBuilder text = new StringBuilder("SELECT ");
            int i = 0;
            for (String name : query.fields.keySet()) {
                text.append(i++ == 0 ? "" : ", ").append(Workspace.quote(name)).append("::text");
            }
            text.append(" FROM (").append(query.sql).append(") ").append(Workspace.quote("out"));
            long rows = 0;
            if ("textscan".equals(output.get("class"))) {
                Path file = "yes".equals(output.get("output-to-csv-file")) ? Paths.get(output.get("dbname")) : textFile(output);
                outputs.get(sessionId).put(Workspace.splitTable(output.getOrDefault("tablename", file.getFileName().toString()))[1],
                        Map.of("class", "textscan", "filename", file.toAbsolutePath().toString()));
                Files.createDirectories(file.toAbsolutePath().getParent());
                try (PreparedStatement statement = prepare(connection, text.toString(), query);
                     Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    textOutput = file;
                    running.put(id, statement);
                    statement.setFetchSize(1000);
                    TextFiles.writeRow(writer, new ArrayList<>(query.fields.keySet()));
                    try (ResultSet rs = statement.executeQuery()) {
                        while (rs.next()) {
                            List<String> values = new ArrayList<>();
                            for (int c = 1; c <= query.fields.size(); c++) {
                                values.add(rs.getString(c));
                            }
                            TextFiles.writeRow(writer, values);
                            rows++;
                        }
                    }
                }
            } else {
                String name = Workspace.splitTable(output.getOrDefault("tablename",
                        request.getRelationAttributesMap().getOrDefault("table", request.getDescription())))[1];
                String table = "out_" + Integer.toHexString(name.hashCode()).replace('-', 'n');
                workspace.createSchema(connection, sessionId);
                try (Statement drop = connection.createStatement()) {
                    drop.execute("DROP TABLE IF EXISTS " + Workspace.qualified(sessionId, table));
                }
                StringBuilder create = new StringBuilder("CREATE TABLE ").append(Workspace.qualified(sessionId, table))
                        .append(" AS SELECT row_number() OVER () AS ").append(Workspace.quote(Workspace.ROW_NUMBER));
                for (String field : query.fields.keySet()) {
                    create.append(", ").append(Workspace.quote(field));
                }
                String serial = request.getSerialColumnName();
                if (!serial.isEmpty() && !query.fields.containsKey(serial)) {
                    create.append(", (row_number() OVER ())::text AS ").append(Workspace.quote(serial));
                }
                create.append(" FROM (").append(text).append(") ").append(Workspace.quote("rows"));
                try (PreparedStatement statement = prepare(connection, create.toString(), query)) {
                    running.put(id, statement);
                    rows = statement.executeUpdate();
                }
                outputs.get(sessionId).put(name, Map.of("class", "table", "table", table));
            }
            if (Context.current().isCancelled()) {
                throw new IllegalStateException("the query was cancelled");
            }
            connection.commit();
            reply(observer, SelectIntoReply.newBuilder().setRowsTransmitted(rows).setDescription(request.getDescription()).build());
        } catch (Exception e) {
            // a text output whose write did not complete is not left behind
            if (textOutput != null) {
                textOutput.toFile().delete();
            }
            if (!Context.current().isCancelled()) {
                reply(observer, SelectIntoReply.newBuilder().setErrorInfo(queryError(e)).build());
            }
        } finally {
            running.remove(id);
        }
    }

    /** Cancels the running query of the request, if it still runs. */
    private void cancelRunning(long id) {
        Statement statement = running.get(id);
        try {
            if (statement != null) {
                statement.cancel();
            }
        } catch (Exception e) {
            // it ended meanwhile
        }
    }

    @Override
    public void cancelQuery(CancelQueryRequest request, StreamObserver<StatusResponse> observer) {
        Statement statement = running.get(request.getRequestId());
        try {
            if (statement != null) {
                statement.cancel();
            }
            reply(observer, StatusResponse.getDefaultInstance());
        } catch (Exception e) {
            reply(observer, StatusResponse.newBuilder().setErrorInfo(queryError(e)).build());
        }
    }

    @Override
    public void dropTable(DropTableRequest request, StreamObserver<StatusResponse> observer) {
        known(request.getSessionId());
        Map<String, Map<String, String>> written = outputs.get(request.getSessionId());
        if (written == null) {
            reply(observer, StatusResponse.newBuilder().setErrorInfo(notFound(request.getSessionId())).build());
            return;
        }
        Map<String, String> dropped = written.remove(Workspace.splitTable(request.getTable())[1]);
        String table = dropped == null ? null : dropped.get("table");
        if (table != null) {
            try (Connection connection = workspace.open(); Statement statement = connection.createStatement()) {
                statement.execute("DROP TABLE IF EXISTS " + Workspace.qualified(request.getSessionId(), table));
            } catch (Exception e) {
                reply(observer, StatusResponse.newBuilder().setErrorInfo(queryError(e)).build());
                return;
            }
        }
        reply(observer, StatusResponse.getDefaultInstance());
    }

    /**
     * Where a query's relations are: the data source's connection when it names the relation, a
     * table the session wrote, or an open connection of the session whose file or table it is.
     */
    private AqlQuery.Relations relations(Connection connection, String sessionId, String tds) throws Exception {
        List<Map<String, String>> tdsConnections = new ArrayList<>();
        Map<String, String> tdsRelations = new HashMap<>();
        if (tds != null && !tds.isEmpty()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList list = factory.newDocumentBuilder().parse(new InputSource(new StringReader(tds)))
                    .getDocumentElement().getElementsByTagName("connection");
            for (int i = 0; i < list.getLength(); i++) {
                Element element = (Element) list.item(i);
                Map<String, String> attributes = new HashMap<>();
                for (int a = 0; a < element.getAttributes().getLength(); a++) {
                    attributes.put(element.getAttributes().item(a).getNodeName(), element.getAttributes().item(a).getNodeValue());
                }
                NodeList relations = element.getElementsByTagName("relation");
                for (int r = 0; r < relations.getLength(); r++) {
                    tdsRelations.put(((Element) relations.item(r)).getAttribute("name"), String.valueOf(tdsConnections.size()));
                }
                tdsConnections.add(attributes);
            }
        }
        return (name, relationName, table) -> {
            String index = tdsRelations.get(relationName);
            if (index != null) {
                return read(connection, sessionId, tdsConnections.get(Integer.parseInt(index)), table);
            }
            Map<String, String> written = outputs.getOrDefault(sessionId, Map.of()).get(Workspace.splitTable(table)[1]);
            if (written != null) {
                return read(connection, sessionId, written, table);
            }
            for (Map<String, String> attributes : connections.getOrDefault(sessionId, Map.of()).values()) {
                if ("textscan".equals(attributes.get("class")) && attributes.get("filename") != null
                        && TextFiles.tableName(textFile(attributes).getFileName().toString()).equals(table)) {
                    return read(connection, sessionId, attributes, table);
                }
            }
            // a text connection's folder (a union of its files, whether the connection names one of them or not): the
            // table names one of the folder's files
            for (Map<String, String> attributes : connections.getOrDefault(sessionId, Map.of()).values()) {
                if ("textscan".equals(attributes.get("class"))) {
                    Map<String, String> file = new HashMap<>(attributes);
                    file.put("filename", fileOfTable(table));
                    if (Files.isRegularFile(textFile(file))) {
                        return read(connection, sessionId, file, table);
                    }
                }
            }
            for (Map<String, String> attributes : connections.getOrDefault(sessionId, Map.of()).values()) {
                if ("postgres".equals(attributes.get("class")) && workspace.postgresTables(attributes).contains(table)) {
                    return read(connection, sessionId, attributes, table);
                }
            }
            throw new IllegalArgumentException("no connection of this session holds the table " + table
                    + " (tables written: " + outputs.getOrDefault(sessionId, Map.of()).keySet() + ")");
        };
    }

    private Workspace.TextTable read(Connection connection, String sessionId, Map<String, String> attributes, String table)
            throws Exception {
        String type = attributes.getOrDefault("class", "");
        if (type.equals("textscan")) {
            Path file = textFile(attributes);
            return workspace.textFile(connection, sessionId, file,
                    TextFiles.scan(file, attributes.get("separator"), null, attributes.get("charset")));
        }
        if (type.equals("postgres")) {
            return workspace.postgresTable(connection, sessionId, attributes, table);
        }
        if (type.equals("table")) {
            return textTable(connection, sessionId, attributes.get("table"));
        }
        Map<String, String> written = outputs.getOrDefault(sessionId, Map.of())
                .get(Workspace.splitTable(attributes.getOrDefault("tablename", table))[1]);
        if (written == null) {
            throw new IllegalArgumentException("no " + type + " table " + table + " was written in this session");
        }
        return read(connection, sessionId, written, table);
    }

    private static Workspace.TextTable textTable(Connection connection, String sessionId, String table) throws Exception {
        List<String> columns = new ArrayList<>();
        try (ResultSet rs = connection.getMetaData().getColumns(null, Workspace.schema(sessionId), table, "%")) {
            while (rs.next()) {
                columns.add(rs.getString("COLUMN_NAME"));
            }
        }
        return new Workspace.TextTable(Workspace.qualified(sessionId, table), columns);
    }

    private static PreparedStatement prepare(Connection connection, String sql, AqlQuery query) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < query.parameters.size(); i++) {
            statement.setString(i + 1, (String) query.parameters.get(i)[1]);
        }
        return statement;
    }

    /** The file a text table names: [orders#csv] is orders.csv. */
    private static String fileOfTable(String table) {
        String name = Workspace.splitTable(table)[1];
        int dot = name.lastIndexOf('#');
        return dot < 0 ? name : name.substring(0, dot) + "." + name.substring(dot + 1);
    }

    /** The file of a textscan connection: directory joined with filename (the filename when absolute). */
    private static Path textFile(Map<String, String> attributes) {
        Path file = Paths.get(attributes.getOrDefault("filename", ""));
        String directory = attributes.get("directory");
        return file.isAbsolute() || directory == null || directory.isEmpty() ? file : Paths.get(directory).resolve(file);
    }

    private Map<String, String> openConnection(String sessionId, String connectionId) {
        known(sessionId);
        Map<String, Map<String, String>> open = connections.get(sessionId);
        return open == null ? null : open.get(connectionId);
    }

    private ErrorInfo noConnection(ConnectionRequest request) {
        return connections.containsKey(request.getSessionId())
                ? error(StatusCode.NOT_FOUND, ErrorSource.CLIENT, "no connection " + request.getConnectionId())
                : notFound(request.getSessionId());
    }

    private static FieldInfo field(String name, String type, long ordinal) {
        long code = switch (type) {
            case TextFiles.INTEGER -> 0;
            case TextFiles.REAL -> 1;
            case TextFiles.DATETIME -> 3;
            case TextFiles.BOOLEAN -> 4;
            case TextFiles.DATE -> 5;
            default -> 2;
        };
        return FieldInfo.newBuilder().setName(name).setDataType(code).setOrdinal(ordinal).setContainsNull(true)
                .build();
    }

    private static ErrorInfo dataSourceError(String message) {
        String text = message == null ? "The data source cannot be read" : message;
        return ErrorInfo.newBuilder().setError(true).setStatusCode(StatusCode.INVALID_ARGUMENT)
                .setErrorSource(ErrorSource.DATASOURCE).setErrorMessage(text)
                .setDataSourceException(DataSourceException.newBuilder().setHeadline(text)).build();
    }

    private static ErrorInfo queryError(Exception e) {
        return error(e instanceof IllegalArgumentException ? StatusCode.INVALID_ARGUMENT : StatusCode.INTERNAL,
                e instanceof IllegalArgumentException ? ErrorSource.CLIENT : ErrorSource.SYSTEM,
                e.getClass().getSimpleName() + ": " + e.getMessage());
    }

    private static String safeName(String id) {
        if (!id.matches("[A-Za-z0-9._:-]+") || id.startsWith(".")) {
            throw new IllegalArgumentException("session id may hold letters, digits and . _ : - only");
        }
        return id.replace(':', '_');
    }

    private static ErrorInfo notFound(String sessionId) {
        return error(StatusCode.NOT_FOUND, ErrorSource.CLIENT, "no such session " + sessionId);
    }

    private static ErrorInfo error(StatusCode code, ErrorSource source, String message) {
        return ErrorInfo.newBuilder().setError(true).setStatusCode(code).setErrorSource(source).setErrorMessage(message).build();
    }

    private static <T> void reply(StreamObserver<T> observer, T response) {
        observer.onNext(response);
        observer.onCompleted();
    }

    private static void deleteTree(Path folder) {
        if (!Files.exists(folder)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(folder)) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
