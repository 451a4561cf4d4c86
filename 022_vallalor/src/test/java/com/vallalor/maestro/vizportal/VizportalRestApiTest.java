/*
 * Drives the REST and web client API code against the JDK's built-in HttpServer, running on a
 * random loopback port and answering the way the server does. Each test gets a fresh stub and auth
 * info from startServer and builds a SemanticServiceVizportalAdaptor over new clients. answer logs
 * every request as method, path, auth header value and body in requests, so tests can assert both
 * results and traffic. Paths the stub does not know get a 404.
 */
package com.vallalor.maestro.vizportal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.server.status.reporting.TableauStatusCode;
import com.sun.net.httpserver.HttpExchange;
import com.vallalor.loom.common.MaestroLocalizationFactory;
import com.sun.net.httpserver.HttpServer;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourceException;
import com.vallalor.loom.vizportal.restApi.shared.Constants;
import com.vallalor.maestro.vizportal.clientXmlApi.util.ClientXmlApiClient;
import com.vallalor.maestro.vizportal.oAuthApi.util.OAuthApiClient;
import com.vallalor.maestro.vizportal.restApi.v23.VizportalRestApiClientV23;
import com.vallalor.maestro.vizportal.restApi.v28.VizportalRestApiClientV28;
import com.vallalor.maestro.vizportal.restApi.v33.VizportalRestApiClientV33;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;
import com.vallalor.maestro.vizportal.webClientApi.entities.Server;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;
import com.vallalor.semantics.api.contract.fieldConcept.DataType;
import com.vallalor.semantics.api.contract.fieldConceptService.DeleteFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsResponse;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server REST API jobs against a local HTTP server that answers like the server: listing data
 * roles as field concepts and publishing a datasource.
 */
class VizportalRestApiTest {

    /**
     * A project page holding two projects; the publish tests rely on it to turn the project name
     * Semantics into the id p2.
     */
    private static final String PROJECTS = "<tsResponse><pagination pageNumber='1' pageSize='100' totalAvailable='2'/>"
            + "<projects><project id='p1' name='Default'/><project id='p2' name='Semantics'/></projects></tsResponse>";
    /**
     * A single data role whose field concept has uri fc/country and data type STRING, the values
     * listsDataRolesAsFieldConcepts checks after the adaptor maps them.
     */
    private static final String DATA_ROLES = "<tsResponse><listDataRoles><dataRole name='Country' url='roles/country'>"
            + "<owner id='u1' fullName='Ann Owner'/><site id='site1' name='Site'/><project id='p2' name='Semantics'/>"
            + "<fieldConcept uri='fc/country' createdAt='2024-01-02T03:04:05Z' updatedAt='2024-01-02T03:04:05Z'>"
            + "<nameCharacteristics><textPattern/></nameCharacteristics><dataType>STRING</dataType><fieldRole>DIMENSION</fieldRole>"
            + "<valueCharacteristics><textPattern/></valueCharacteristics></fieldConcept>"
            + "</dataRole></listDataRoles></tsResponse>";

    private HttpServer server;
    /**
     * Copy-on-write because the server's handler thread adds entries while the test thread streams
     * over the list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private VizportalAuthInfo authInfo;

    @BeforeEach
    void startServer() throws IOException {
        MaestroLocalizationFactory.initialize();
        // Port 0 lets the OS pick a free port, read back below through getAddress to build the
        // host URL; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // REST paths under /api/ and web client paths under /vizportal/ both go to the same answer
        // handler.
        server.createContext("/api/", this::answer);
        server.createContext("/vizportal/", this::answer);
        server.start();
        // No XSRF token is set here; the web client test passes one directly.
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
        String path = exchange.getRequestURI().getPath();
        // ISO-8859-1 maps every byte to one char, so multipart upload bodies always decode, and
        // their text parts stay searchable.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        // The path is always followed by a space and auth=, which lets tests match an exact path
        // end by adding a trailing space.
        requests.add(exchange.getRequestMethod() + " " + path + " auth=" + exchange.getRequestHeaders().getFirst(Constants.TABLEAU_AUTH_HEADER) + " " + body);
        String answer;
        // endsWith lets these routes match whatever version prefix the client puts in the path,
        // while the datasource upload must arrive on the 2.3 path exactly.
        if (path.endsWith("/sites/site1/projects")) {
            answer = PROJECTS;
        } else if (path.endsWith("/sites/site1/dataroles")) {
            answer = DATA_ROLES;
        } else if (path.endsWith("/sites/site1/dataRoles/country") && exchange.getRequestMethod().equals("DELETE")) {
            // Reached only by a DELETE on dataRoles, spelled with a capital R, unlike the
            // lowercase dataroles listing.
            answer = "<tsResponse><fieldConcept uri='fc/country'/></tsResponse>";
        } else if (path.equals("/api/2.3/sites/site1/datasources") && exchange.getRequestMethod().equals("POST")) {
            answer = "<tsResponse><datasource id='ds-1' name='published'/></tsResponse>";
        } else if (path.endsWith("/getSessionInfo")) {
            // Reply for the web client getSessionInfo call; its oAuth keys use the spelling that
            // the JsonAlias setters on Server accept.
            answer = "{\"result\":{\"server\":{\"oAuthGoogleEnabled\":true,\"oAuthSalesforceEnabled\":false,"
                    + "\"oAuthSettings\":[]}}}";
        } else {
            // A length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        // Sent as XML even for the JSON reply; the web client reads the body as a String and
        // parses it itself, so the content type does not matter there.
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * Each call builds a new adaptor over new clients and this test's authInfo, so no client state
     * carries over between calls.
     */
    private SemanticServiceVizportalAdaptor adaptor() {
        return new SemanticServiceVizportalAdaptor(new VizportalWebClientApiClient(), new VizportalRestApiClientV23(),
                new VizportalRestApiClientV28(), new VizportalRestApiClientV33(), new SemanticServiceVizportalRestApiClient(authInfo),
                new OAuthApiClient(), new ClientXmlApiClient(), authInfo);
    }

    @Test
    void listsDataRolesAsFieldConcepts() {
        ListFieldConceptsResponse response = adaptor().listFieldConcepts(new ListFieldConceptsRequest(null, 10L, authInfo));

        assertEquals(1, response.fieldConcepts.size());
        FieldConcept concept = response.fieldConcepts.get(0);
        assertEquals("Country", concept.name);
        assertEquals("fc/country", concept.uri);
        assertEquals(List.of(DataType.STRING), concept.dataTypes);
        assertEquals("Ann Owner", concept.ownerId);
        // Every recorded request carried the session id as its auth header value, logged as
        // auth=session-1.
        assertTrue(requests.stream().allMatch(r -> r.contains("auth=session-1")), requests::toString);
    }

    @Test
    void deletesTheDataRoleNamedByTheKeyOfTheConceptUri() {
        // The concept comes from a real listing, so its uri is fc/country exactly as the stub sent
        // it.
        FieldConcept concept = adaptor().listFieldConcepts(new ListFieldConceptsRequest(null, 10L, authInfo)).fieldConcepts.get(0);

        assertTrue(adaptor().deleteFieldConcepts(new DeleteFieldConceptRequest(concept, authInfo)).found);
        // The uri fc/country yields the key country, so the DELETE must hit dataRoles/country; the
        // trailing space pins the path end.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("DELETE ") && r.contains("/sites/site1/dataRoles/country ")), requests::toString);
    }

    @Test
    void publishesTdsAndExtractAsPackageIntoNamedProject(@TempDir Path dir) throws Exception {
        // The tds points its hyper connection at an absolute local path, which publishing has to
        // rewrite.
        Path tds = Files.writeString(dir.resolve("out.tds"), "<datasource><connection class='hyper' dbname='C:/flows/out.hyper'/></datasource>");
        Path extract = Files.writeString(dir.resolve("out.hyper"), "extract");

        String id = adaptor().publishDataSource("Semantics", "published", tds.toString(), extract.toString(), "d");

        assertEquals("ds-1", id);
        // Publishing rewrites the tds file on disk: dbname becomes Data/Extracts/ plus the
        // extract's file name.
        assertTrue(Files.readString(tds).contains("dbname='Data/Extracts/out.hyper'"));
        String publish = requests.stream().filter(r -> r.startsWith("POST")).findFirst().orElseThrow();
        // The upload names the project by the id p2, resolved from the name Semantics, and carries
        // the datasource name.
        assertTrue(publish.contains("<project id=\"p2\"/>") && publish.contains("name=\"published\""), publish);
    }

    @Test
    void publishesExtractWhoseNameHoldsADollarSign(@TempDir Path dir) throws Exception {
        Path tds = Files.writeString(dir.resolve("out.tds"), "<datasource><connection class='hyper' dbname='C:/flows/out.hyper'/></datasource>");
        // $ is special in Java regex replacement strings, so this checks that the name is inserted
        // literally as out$1.hyper.
        Path extract = Files.writeString(dir.resolve("out$1.hyper"), "extract");

        assertEquals("ds-1", adaptor().publishDataSource("Semantics", "published", tds.toString(), extract.toString(), "d"));
        assertTrue(Files.readString(tds).contains("dbname='Data/Extracts/out$1.hyper'"));
    }

    @Test
    void publishToUnknownProjectFailsBeforeUpload(@TempDir Path dir) throws Exception {
        Path tds = Files.writeString(dir.resolve("out.tds"), "<datasource/>");
        Path extract = Files.writeString(dir.resolve("out.hyper"), "extract");

        // Nowhere is not among the listed projects, so the adaptor throws with a NOT_FOUND status
        // code.
        VizportalPublishDatasourceException e = assertThrows(VizportalPublishDatasourceException.class,
                () -> adaptor().publishDataSource("Nowhere", "published", tds.toString(), extract.toString(), "d"));

        assertEquals(TableauStatusCode.NOT_FOUND, e.getServerStatusInfo().getTableauStatusCode());
        // With no POST logged, the failure came after the project lookup and before any upload.
        assertTrue(requests.stream().noneMatch(r -> r.startsWith("POST")), requests::toString);
    }

    @Test
    void readsTheOAuthSettingsOfTheSessionInfo() {
        // Calls the web client directly with an explicit XSRF token; the stub answers
        // getSessionInfo whatever the cookies hold.
        Server sessionServer = new VizportalWebClientApiClient()
                .getSessionInfoResult(authInfo.getInternalServerHost(), "session-1", "xsrf-1").getServer();

        assertTrue(sessionServer.getOAuthGoogleEnabled());
        assertFalse(sessionServer.getOAuthSalesforceEnabled());
        // The empty JSON array arrives as an empty list, not null.
        assertEquals(List.of(), sessionServer.getOAuthSettings());
    }
}
