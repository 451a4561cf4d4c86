/*
 * Starts one Redis server and one app in flow editor mode for the whole class, then calls each
 * route over HTTP and checks the answers with JSON paths. Redis is started first and probed until
 * it answers, because the app's properties point its external storage and cache hosts at that
 * port. The flows folder is created before the app starts, since the mock server takes it as its
 * document path. Tests share the running app and its state: each draft test makes its own draft
 * through newDraft, uploadCsv builds the editor's multipart upload, and stop closes the app before
 * Redis.
 */
package com.vallalor.loom.rest.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The flow editor mode's routes (process_type=floweditor), one test a controller, through the app
 * started as the README's flow editor command starts it: the server side served by the app's own
 * mocks (sign-in, drafts, flows, projects, batches), a Redis server (Debian's redis-server, started
 * here on a free port) for the upload state and caches, stubs/minerva as the data service.
 */
class FlowEditorAppTest {

    /**
     * JUnit makes one temporary directory for the class. It holds the Redis log, the mock server's
     * flows folder and whatever the app writes there.
     */
    @TempDir
    static Path dir;

    /**
     * The Redis child process, kept so stop can end it; it stays null if setup failed before the
     * process started.
     */
    private static Process redis;
    /**
     * Shared by every test; it stays null when startup failed, which stop checks.
     */
    private static RunningLoomApp app;

    /**
     * A flow document with no nodes or connections and a fixed documentId;
     * publishedFlowIsOpenedAsADraft checks that this id comes back from the published flow.
     */
    private static final String LOOM_DOC = "{\"majorVersion\":1,\"minorVersion\":8,"
            + "\"documentId\":\"6c1d2f0e-7b3a-4e55-9a51-2f3e0b8c4d21\",\"initialNodes\":[],\"nodes\":{},"
            + "\"connectionIds\":[],\"connections\":{}}";
    /**
     * The same document wrapped under loomDoc, the shape the draft routes take as doc.
     */
    private static final String EMPTY_FLOW = "{\"loomDoc\":" + LOOM_DOC + "}";

    /**
     * Redis must answer before the app starts, because the app's cache and storage settings point
     * at its port.
     */
    @BeforeAll
    static void startFlowEditor() throws Exception {
        // The port is chosen by the system and is no longer held once freePort returns, so Redis
        // can bind it.
        int redisPort = freePort();
        // An empty --save and --appendonly no turn off Redis persistence, so Redis writes nothing
        // to disk beside the log. stderr is merged into stdout, and both go to redis.log in the
        // temporary directory.
        redis = new ProcessBuilder("redis-server", "--port", Integer.toString(redisPort), "--bind", "127.0.0.1",
                "--save", "", "--appendonly", "no").redirectErrorStream(true)
                .redirectOutput(dir.resolve("redis.log").toFile()).start();
        awaitRedis(redisPort);
        Files.createDirectories(dir.resolve("flows"));
        // The properties select flow editor mode with mock sign-in, tenancy, server, flow, project
        // and authorization services, local drafts and batches, Redis as external storage on the
        // chosen port, diagnostics and CORS. RunningLoomApp receives them together with the
        // temporary directory.
        app = RunningLoomApp.start(dir, Map.ofEntries(
                Map.entry("process_type", "floweditor"),
                Map.entry("maestro.floweditor.enabled", "true"),
                Map.entry("maestro.authentication.mode", "mock"),
                Map.entry("maestro.authentication.multi_tenancy", "mock"),
                Map.entry("maestro.server.mode", "mock"),
                Map.entry("maestro.drafts.mode", "local"),
                Map.entry("maestro.batches.mode", "local"),
                Map.entry("maestro.flow_edit_session.source", "wsid"),
                Map.entry("maestro.document_resources.mode", "drafts"),
                Map.entry("maestro.flowservice.mock", "true"),
                Map.entry("maestro.projectservice.mock", "true"),
                Map.entry("maestro.authorizationservice.mock", "true"),
                Map.entry("maestro.server.mock.loomDocsPath", dir.resolve("flows").toString()),
                Map.entry("maestro.floweditor.externalStorage", "REDIS"),
                Map.entry("cacheserver.hosts", "127.0.0.1:" + redisPort),
                Map.entry("maestro.telemetry.environment.name", "pwa"),
                Map.entry("maestro.diagnostics_apis", "true"),
                Map.entry("maestro.cors.enabled", "true")));
    }

    @AfterAll
    static void stop() throws InterruptedException {
        // The finally block stops Redis even when closing the app throws.
        try {
            if (app != null) {
                app.close();
            }
        } finally {
            if (redis != null) {
                redis.destroy();
                // Waiting for the process to exit means it no longer writes redis.log when the
                // temporary directory is removed.
                redis.waitFor();
            }
        }
    }

    /**
     * Binding port 0 makes the system pick an unused port, which is read before the socket closes.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void awaitRedis(int port) throws Exception {
        // Up to 100 tries; a refused connection pauses 50 ms before the next try, so a Redis that
        // never listens fails setup after about five seconds.
        for (int attempt = 0; attempt < 100; attempt++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                OutputStream out = socket.getOutputStream();
                // An inline PING command; Redis answers +PONG, a simple string whose first byte is
                // '+'. Any other first byte, such as '-' for an error reply, starts the next try
                // without the pause.
                out.write("PING\r\n".getBytes(StandardCharsets.US_ASCII));
                InputStream in = socket.getInputStream();
                if (in.read() == '+') {
                    return;
                }
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("redis-server did not start on port " + port);
    }

    /**
     * Asserts status 200, with the body as the failure message, and answers the body for JSON path
     * reads.
     */
    private static String body(HttpResponse<String> response) {
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    /**
     * Creates a draft in project p1 holding EMPTY_FLOW and answers its draftLuid, read from the
     * response metadata.
     */
    private static String newDraft() throws Exception {
        return JsonPath.read(body(app.postJson("/api/drafts", "{\"projectLuid\":\"p1\",\"doc\":" + EMPTY_FLOW + "}")),
                "$.metadata.draftLuid");
    }

    @Test
    void serviceIsHealthyWithTheDataServiceUp() throws Exception {
        String health = body(app.get("/check_status"));

        // Health also depends on the data service: the dependency entry named Minerva must be UP.
        // The filter expression yields every match, so its result is compared as a one-element
        // list.
        assertEquals("HEALTHY", JsonPath.read(health, "$.status"));
        assertEquals(List.of("UP"), JsonPath.read(health, "$.dependencies[?(@.name == 'Minerva')].status"));
    }

    @Test
    void healthIsAnsweredToALocalPageOfAnotherPort() throws Exception {
        // The Origin names another port on localhost; with CORS enabled, the app must echo that
        // origin in Access-Control-Allow-Origin.
        HttpResponse<String> health = app.send(HttpRequest.newBuilder(app.uri("/check_status"))
                .header("Origin", "http://localhost:3000"));

        assertEquals(200, health.statusCode(), health.body());
        assertEquals("http://localhost:3000", health.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
    }

    @Test
    void publicSettingsAnswerWithoutSignIn() throws Exception {
        // The request carries no sign-in, yet it must answer 200 with the plain body false.
        assertEquals("false", body(app.get("/public/externalBrowserAuthEnabled")));
    }

    @Test
    void diagnosticsAreServed() throws Exception {
        // Diagnostics are served because maestro.diagnostics_apis is true; the body is only
        // checked to contain warVersion.
        assertTrue(body(app.get("/diagnostics")).contains("warVersion"));
    }

    @Test
    void draftIsSavedOnlyOnItsCurrentVersion() throws Exception {
        String luid = newDraft();
        String version = JsonPath.read(body(app.get("/api/drafts/" + luid)), "$.metadata.draftVersion");
        // The save body carries the version just read from the draft.
        String save = "{\"draftVersion\":\"" + version + "\",\"doc\":" + EMPTY_FLOW + "}";

        String saved = body(app.postJson("/api/drafts/" + luid, save));
        // A successful save answers a new draftVersion, which must differ from the one sent.
        assertTrue(!version.equals(JsonPath.read(saved, "$.draftVersion")), saved);
        // Posting the same body again sends the now stale version, which the app must refuse with
        // 409.
        assertEquals(409, app.postJson("/api/drafts/" + luid, save).statusCode());
        // A random UUID names no draft, so the read answers 404.
        assertEquals(404, app.get("/api/drafts/" + UUID.randomUUID()).statusCode());
    }

    /** Uploads a CSV file to the draft as the file of the given connection (multipart, as the editor sends it). */
    private static HttpResponse<String> uploadCsv(String luid, String connectionId, String csv) throws Exception {
        return uploadCsv(luid, connectionId, "orders.csv", csv);
    }

    private static HttpResponse<String> uploadCsv(String luid, String connectionId, String name, String csv)
            throws Exception {
        // The boundary separates the two parts, so it must not occur inside the CSV text.
        String boundary = "flow-editor-test";
        // The JSON part describes the upload. Entry f1 matches the multipart part named f1, the
        // whole file goes as chunk 0 of 1, and fileUsage binds it to the given connection. size is
        // csv.length(), which counts characters and equals the byte count only for ASCII text like
        // the tests'. The name under test goes here, while the file part's filename stays
        // orders.csv.
        String request = "{\"files\":{\"f1\":{\"name\":\"" + name + "\",\"size\":" + csv.length()
                + ",\"chunkNumber\":0,\"totalChunks\":1,\"fileUsage\":{\"fileUsageType\":\"ConnectionFileUsage\","
                + "\"connectionId\":\"" + connectionId + "\"}}}}";
        ByteArrayOutputStream multipart = new ByteArrayOutputStream();
        multipart.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file-upload-request\"\r\n"
                + "Content-Type: application/json\r\n\r\n" + request + "\r\n--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"f1\"; filename=\"orders.csv\"\r\n"
                + "Content-Type: text/csv\r\n\r\n" + csv + "\r\n--" + boundary + "--\r\n")
                .getBytes(StandardCharsets.UTF_8));
        // The draft luid appears both in the path and as the draftLuid query parameter.
        // ofInputStream takes a supplier, and each call opens a new stream over the same bytes.
        return app.send(HttpRequest.newBuilder(app.uri("/api/drafts/" + luid + "/files?draftLuid=" + luid))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofInputStream(() -> new ByteArrayInputStream(multipart.toByteArray()))));
    }

    @Test
    void uploadedDataFileIsStoredWithTheDraft() throws Exception {
        // Each upload test uses its own connection id.
        String uploaded = body(uploadCsv(newDraft(), "2f1e3a4b-5c6d-4e7f-8a9b-0c1d2e3f4a5b", "id,amount\n1,9.5\n2,250\n"));

        assertEquals("Completed", JsonPath.read(uploaded, "$.files.f1.status"));
        assertEquals("orders.csv", JsonPath.read(uploaded, "$.files.f1.fileName"));
    }

    @Test
    void uploadNamedOutsideTheDraftsFolderIsRefused() throws Exception {
        // The name climbs two folders up. The request still answers 200, but its f1 entry must
        // report Failed and carry no fileId.
        String uploaded = body(uploadCsv(newDraft(), "2f1e3a4b-5c6d-4e7f-8a9b-0c1d2e3f4a5d", "../../escaped.csv", "id\n1\n"));

        assertEquals("Failed", JsonPath.read(uploaded, "$.files.f1.status"));
        assertEquals(null, JsonPath.<Object>read(uploaded, "$.files.f1.fileId"));
    }

    @Test
    void publishedFlowIsOpenedAsADraft() throws Exception {
        String luid = newDraft();
        String version = JsonPath.read(body(app.get("/api/drafts/" + luid)), "$.metadata.draftVersion");
        // shouldOverride true lets publishing replace an existing flow named orders; the
        // draftVersion is the one just read.
        body(app.postJson("/api/drafts/" + luid + "/publishAs", "{\"projectLuid\":\"p1\",\"flowName\":\"orders\","
                + "\"draftVersion\":\"" + version + "\",\"shouldOverride\":true,\"doc\":" + EMPTY_FLOW + "}"));

        // Opening the published flow as a draft answers its document, recognised by the documentId
        // of LOOM_DOC.
        String draft = body(app.get("/api/flows/orders/draft"));
        assertEquals("6c1d2f0e-7b3a-4e55-9a51-2f3e0b8c4d21", JsonPath.read(draft, "$.doc.loomDoc.documentId"));
        // associatedDraft must answer the luid of that same draft.
        assertEquals(JsonPath.<String>read(draft, "$.metadata.draftLuid"),
                JsonPath.read(body(app.get("/api/flows/orders/associatedDraft")), "$.draftLuid"));
        // A flow name never published has no associated draft, so 404.
        assertEquals(404, app.get("/api/flows/no-such-flow/associatedDraft").statusCode());
        // Search by name must list exactly one flow, orders; no other test in this class publishes
        // a flow.
        assertEquals(List.of("orders"), JsonPath.read(body(app.get("/api/flows/search?name=orders")), "$[*].name"));
    }

    @Test
    void serverUsersSettingNeedsAServerSignIn() throws Exception {
        // With mock authentication the request carries no server sign-in, so this user setting
        // must answer 401.
        assertEquals(401, app.postJson("/api/user/updateShowPrepConductorAwareness", "{\"enabled\":true}").statusCode());
    }

    @Test
    void runOfADraftsFlowAnswersTheStepsSchema() throws Exception {
        String luid = newDraft();
        String connection = "2f1e3a4b-5c6d-4e7f-8a9b-0c1d2e3f4a5c";
        // The CSV is uploaded first as the file of the connection that the flow below names.
        body(uploadCsv(luid, connection, "id,amount\n1,9.5\n2,250\n"));
        // %1$s puts the one connection id at every spot, so the input node, connectionIds and
        // connections all match the upload.
        String flow = """
            {"majorVersion": 1, "minorVersion": 8, "documentId": "6c1d2f0e-7b3a-4e55-9a51-2f3e0b8c4d22", "initialNodes": ["in1"],
             "nodes": {"in1": {"nodeType": ".v2022_4_1.LoadCsv", "id": "in1", "name": "Orders", "baseType": "input",
                               "nextNodes": [{"nextNodeId": "rename1"}], "connectionId": "%1$s", "separator": ",",
                               "fields": [{"name": "id", "type": "integer", "ordinal": 0},
                                          {"name": "amount", "type": "real", "ordinal": 1}]},
                       "rename1": {"nodeType": ".v1.RenameColumn", "id": "rename1", "name": "Rename", "baseType": "transform",
                                   "nextNodes": [], "columnName": "id", "rename": "order_id"}},
             "connectionIds": ["%1$s"],
             "connections": {"%1$s": {"connectionType": ".v1.SqlConnection", "id": "%1$s", "name": "orders.csv",
                                      "connectionAttributes": {"class": "textscan", "filename": "orders.csv"}}}}
            """.formatted(connection);

        // Runs the flow up to rename1 as a FULL run; the answer's flowState holds the schema of
        // that step.
        String run = body(app.postJson("/api/flowOperations?draftLuid=" + luid, "{\"doc\":" + flow + ",\"runToSpecifiers\":"
                + "[{\"runToSpecifier\":\".RunToNode\",\"nodeId\":\"rename1\",\"runType\":\"FULL\"}]}"));
        List<String> columns = JsonPath.read(run, "$.flowState.schema.columnSchema[*].name");
        // The rename must show: order_id is present and id is gone.
        assertTrue(columns.contains("order_id") && !columns.contains("id"), columns.toString());
    }

    @Test
    void noBatchRunsAreActive() throws Exception {
        // The root of the answer must be an empty JSON array.
        assertEquals(List.of(), JsonPath.read(body(app.get("/api/batches/active")), "$"));
    }

    @Test
    void flowDocumentIsValidated() throws Exception {
        String luid = newDraft();
        // The filePath is empty; a flow with no nodes must give an empty nodeErrors map.
        String result = body(app.postJson("/api/loomDocValidation?draftLuid=" + luid,
                "{\"loomDoc\":" + LOOM_DOC + ",\"filePath\":\"\"}"));
        assertEquals(Map.of(), JsonPath.read(result, "$.results.errorInfo.nodeErrors"));
    }
}
