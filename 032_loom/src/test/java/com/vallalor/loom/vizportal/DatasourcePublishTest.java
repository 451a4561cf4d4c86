/*
 * Runs the publishing and lookup code against a local HttpServer that answers like the server REST
 * API. Every request is recorded as method, path with query, and body, so tests can assert on what
 * was sent. answer picks a canned XML reply by URL prefix, and any URL it does not know gets a
 * bodiless 404. Together these cover datasource publish and its argument check, the destination
 * project tree, project ancestors, the datasource list, flow publish, flow search, and reading a
 * flow run, including the not-found mapping.
 */
package com.vallalor.loom.vizportal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.server.status.reporting.TableauStatusCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vallalor.loom.common.MaestroLocalizationFactory;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.vizportal.exceptions.VizportalNotFoundException;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourceException;
import com.vallalor.loom.vizportal.restApi.v310.FlowRunType;
import com.vallalor.loom.vizportal.restApi.v310.VizportalRestApiClientV310;
import com.vallalor.loom.vizportal.webClientApi.util.DestinationProject;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;
import com.vallalor.maestro.vizportal.webClientApi.util.PublishFlowWebInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Publishing a datasource, listing destination projects and reading flow runs against a local HTTP
 * server that answers like the server's REST API.
 */
class DatasourcePublishTest {

    private HttpServer server;
    /**
     * The handler runs on the server's own thread, so the list must be safe to read from the test
     * thread.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private VizportalAuthInfo authInfo;

    @BeforeEach
    void startServer() throws IOException {
        MaestroLocalizationFactory.initialize();
        // Port 0 lets the system choose a free port, which startServer reads back to build the
        // host URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::answer);
        server.start();
        authInfo = new VizportalAuthInfo.Builder()
                .setInternalServerHost("http://127.0.0.1:" + server.getAddress().getPort())
                .setSiteLuid("site1")
                .setWorkgroupSessionId("session-1")
                .build();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // The query is appended after a literal ?, so a URL without a query ends in ?null. The
        // prefixes below that end in ? rely on this, for example to tell flows? apart from
        // flows/runs.
        String uri = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery();
        // ISO-8859-1 maps every byte to one character, so multipart bodies with file bytes decode
        // without error and can still be searched for the XML part.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        requests.add(exchange.getRequestMethod() + " " + uri + " " + body);
        String answer;
        // Branch order matters. The GET datasource list must match before the plain datasources
        // prefix catches the publish POST, and the tflx flow publish must match before the general
        // flows? branch.
        if (uri.startsWith("/api/3.4/sites/site1/datasources") && exchange.getRequestMethod().equals("GET")) {
            answer = "<tsResponse><pagination pageNumber='1' pageSize='100' totalAvailable='2'/><datasources>"
                    + "<datasource id='ds-1' name='Orders' contentUrl='orders'><project id='a' name='A'/></datasource>"
                    + "<datasource id='ds-2' name='Returns' contentUrl='returns'/></datasources></tsResponse>";
        } else if (uri.startsWith("/api/3.10/sites/site1/flows?flowType=tflx")) {
            answer = "<tsResponse><flow id='f9' name='Clean orders'><project id='a' name='A'/></flow></tsResponse>";
        } else if (uri.startsWith("/api/3.4/sites/site1/datasources")) {
            answer = "<tsResponse><datasource id='ds-7' name='roles'/></tsResponse>";
        } else if (uri.startsWith("/api/3.10/sites/site1/projects") || uri.startsWith("/api/3.4/sites/site1/projects")) {
            answer = "<tsResponse><pagination pageNumber='1' pageSize='100' totalAvailable='3'/><projects>"
                    + "<project id='a' name='A' topLevelProject='true' writeable='true'/>"
                    + "<project id='b' name='B' parentProjectId='a' writeable='false'/>"
                    + "<project id='c' name='C' parentProjectId='a' writeable='true'/></projects></tsResponse>";
        } else if (uri.startsWith("/api/3.10/sites/site1/flows?")) {
            answer = "<tsResponse><flows><flow id='f1' name='Clean orders' fileType='tflx' createdAt='2024-01-01T00:00:00Z'"
                    + " updatedAt='2024-01-02T00:00:00Z'><project id='a' name='A'/><tags><tag label='daily'/></tags></flow></flows></tsResponse>";
        } else if (uri.startsWith("/api/3.10/sites/site1/flows/runs/run-1?")) {
            answer = "<tsResponse><flowRun id='run-1' flowId='flow-1' status='InProgress' startedAt='2024-05-06T07:08:09Z'/></tsResponse>";
        } else {
            // A length of -1 sends no body. This is the path run-2 takes, which the client turns
            // into VizportalNotFoundException.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        // The exact byte length is sent as the content length before the body is written.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    void publishesTdsIntoProjectByLuid(@TempDir Path dir) throws Exception {
        Path tds = Files.writeString(dir.resolve("roles.tds"), "<datasource/>");

        // The request names its project by LUID, so the publish needs no project lookup first. The
        // test checks this by expecting a single recorded request.
        DatasourceMetadata metadata = DatasourcePublishUtil.publish(new DatasourcePublishParameters()
                .withProjectLuid("p-9")
                .withDatasourceName("roles")
                .withTdsFilePath(tds.toString())
                .withAuthInfo(authInfo)
                .withVizportalRestApiClient(new VizportalRestApiClientV34()));

        assertEquals("ds-7", metadata.luid);
        assertEquals(1, requests.size(), requests::toString);
        String publish = requests.get(0);
        assertTrue(publish.startsWith("POST /api/3.4/sites/site1/datasources?datasourceType=tds"), publish);
        assertTrue(publish.contains("<project id=\"p-9\"/>"), publish);
    }

    @Test
    void publishWithoutDatasourceNameIsRejectedBeforeAnyCall(@TempDir Path dir) throws Exception {
        Path tds = Files.writeString(dir.resolve("roles.tds"), "<datasource/>");

        // Without a datasource name, publish must fail with INVALID_ARGUMENT before any HTTP
        // request is sent.
        VizportalPublishDatasourceException e = assertThrows(VizportalPublishDatasourceException.class,
                () -> DatasourcePublishUtil.publish(new DatasourcePublishParameters()
                        .withProjectLuid("p-9")
                        .withTdsFilePath(tds.toString())
                        .withAuthInfo(authInfo)
                        .withVizportalRestApiClient(new VizportalRestApiClientV34())));

        assertEquals(TableauStatusCode.INVALID_ARGUMENT, e.getServerStatusInfo().getTableauStatusCode());
        assertTrue(requests.isEmpty(), requests::toString);
    }

    @Test
    void rewritesOnlyTheFirstDbname() {
        String tds = "<c dbname='old/a.hyper'/><c dbname='old/b.hyper'/>";

        // Only the first dbname changes. The $1 in the new path stays literal, which shows it is
        // not read as a regex group reference.
        assertEquals("<c dbname='sos/x$1.hyper'/><c dbname='old/b.hyper'/>",
                DatasourcePublishUtil.FileUtil.rewriteTdsString(tds, "sos/x$1.hyper"));
    }

    @Test
    void destinationProjectsCountChildrenAndMarkReadOnlyProjects() throws Exception {
        // The stub's projects answer has A as top-level with two children, B and C; only B is not
        // writeable.
        List<DestinationProject> projects = new LatestVersionVizportalAdaptor(true).getDestinationProjects(authInfo);

        assertTrue(requests.get(0).contains("filter=") && requests.get(0).contains("sort=name:asc"), requests::toString);
        assertEquals(List.of("A", "B", "C"), projects.stream().map(DestinationProject::getName).toList());
        assertEquals(2, projects.get(0).getChildProjectCount());
        // B has writeable false, so it is marked insufficient_permissions.
        assertEquals(DestinationProject.DestinationProjectStatus.insufficient_permissions, projects.get(1).getStatus());
    }

    @Test
    void readsAFlowRunAndReportsUnknownRunsAsNotFound() throws Exception {
        VizportalRestApiClientV310 client = new VizportalRestApiClientV310();

        FlowRunType run = client.getFlowRun(authInfo, "run-1");

        assertEquals("flow-1", run.getFlowId());
        assertEquals("InProgress", run.getStatus());
        assertEquals(2024, run.getStartedAt().getYear());
        // run-2 matches no branch of the stub, so it gets a 404.
        assertThrows(VizportalNotFoundException.class, () -> client.getFlowRun(authInfo, "run-2"));
    }

    @Test
    void projectAncestorsRunFromTheTopLevelProjectDown() throws Exception {
        VizportalAdaptor adaptor = new VizportalAdaptor(true);
        adaptor.setServerAuthInfo(authInfo);

        // C's parent is A, so the chain runs from the top-level A down to C. A's child count of 2
        // comes from B and C naming it as parent.
        List<com.vallalor.maestro.vizportal.webClientApi.util.ProjectInfo> ancestors = adaptor.getProjectAncestors("c");

        assertEquals(List.of("A", "C"), ancestors.stream().map(p -> p.getName()).toList());
        assertEquals(2, ancestors.get(0).getChildProjectCount());
        assertTrue(ancestors.get(0).isTopLevelProject());
    }

    @Test
    void listsTheSiteDatasourcesByLuid() throws Exception {
        VizportalAdaptor adaptor = new VizportalAdaptor(true);
        adaptor.setServerAuthInfo(authInfo);

        // The map keeps the answer's order. ds-2 has no project element, so its project LUID is
        // null.
        Map<String, DatasourceInfo> datasources = adaptor.getDatasourcesForAPIVersion();

        assertEquals(List.of("ds-1", "ds-2"), List.copyOf(datasources.keySet()));
        assertEquals("Orders", datasources.get("ds-1").getName());
        assertEquals("a", datasources.get("ds-1").getProjectLuid());
        assertEquals(null, datasources.get("ds-2").getProjectLuid());
    }

    @Test
    void publishesAFlowDocumentAsAPackagedFlowIntoTheProject() throws Exception {
        VizportalAdaptor adaptor = new VizportalAdaptor(true);
        adaptor.setServerAuthInfo(new VizportalAuthInfo.Builder()
                .setInternalServerHost(authInfo.getInternalServerHost())
                .setExternalServerHost("https://prep.example")
                .setSiteLuid("site1")
                .setSiteUrlName("west")
                .setWorkgroupSessionId("session-1")
                .build());

        // The project is given by the name A and resolved to id a before publishing. The result
        // URL is built from the external host, the site URL name and the returned flow id f9.
        PublishFlowWebInfo published = adaptor.publishFlowWeb("Clean orders", "daily", new MaestroDocument(new LoomDoc()),
                null, null, List.of(), null, null, "A", true);

        assertEquals("f9", published.getFlowLuid());
        assertEquals("A", published.getProjectName());
        assertEquals("https://prep.example/#/site/west/flows/f9", published.getPublishResultUrl());
        // The publish is the last request, after any project lookups made to resolve the name.
        String publish = requests.get(requests.size() - 1);
        assertTrue(publish.startsWith("POST /api/3.10/sites/site1/flows?flowType=tflx&overwrite=true"), publish);
        assertTrue(publish.contains("<flow name=\"Clean orders\" description=\"daily\"><project id=\"a\"/>"), publish);
    }

    @Test
    void findsFlowsByFilter() throws Exception {
        VizportalAdaptor adaptor = new VizportalAdaptor(true);
        adaptor.setServerAuthInfo(authInfo);

        // The single-entry map becomes the filter projectId:eq:a, which the last recorded request
        // must contain.
        List<com.vallalor.loom.vizportal.webClientApi.util.FlowInfo> flows = adaptor.findFlows(java.util.Map.of("projectId", "a"));

        assertEquals(1, flows.size());
        assertEquals("f1", flows.get(0).getFlowId());
        assertEquals("a", flows.get(0).getProjectId());
        assertTrue(requests.get(requests.size() - 1).contains("filter=projectId:eq:a"), requests::toString);
    }
}
