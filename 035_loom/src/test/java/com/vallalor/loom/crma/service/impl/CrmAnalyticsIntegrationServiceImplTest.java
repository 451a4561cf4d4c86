/*
 * Runs CrmAnalyticsIntegrationServiceImpl against a JDK HttpServer on a random loopback port. The
 * server records each request's method and path tail, and parses each body as JSON. It answers
 * every request with a fixed JSON id, except paths ending in "/missing", which get a 404 with no
 * body. The upload test checks the order of three calls (create the external data, send one data
 * part, patch it with a Process action) and what each body carries. The second test expects the
 * 404 to surface as CrmAnalyticsNotFoundException.
 */
package com.vallalor.loom.crma.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.vallalor.loom.common.MaestroLocalizationFactory;
import com.vallalor.loom.exceptions.backend.crma.CrmAnalyticsNotFoundException;
import com.vallalor.loom.lang.api.publishmodel.crma.PublishToCrmAnalyticsModel;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.client.JdkClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/** Publishing a flow output to CRM Analytics, against a local server standing for the Salesforce REST API. */
class CrmAnalyticsIntegrationServiceImplTest {
    /**
     * Parses both the request bodies the server receives and the base64-decoded metadata inside
     * them.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @TempDir
    Path dir;

    private HttpServer server;
    /**
     * The handler appends to requests and bodies together, one entry each per request. Index 0, 1
     * and 2 of bodies therefore belong to the first, second and third request. JUnit makes a new
     * test instance per method, so each test starts with empty lists.
     */
    private final List<String> requests = new ArrayList<>();
    private final List<JsonNode> bodies = new ArrayList<>();
    private String instanceUrl;

    @BeforeEach
    void startServer() throws Exception {
        MaestroLocalizationFactory.initialize();
        // Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Keeps only the part of the path after the last "/sobjects", so the expected strings
            // do not depend on any prefix. For example, ".../sobjects/InsightsExternalData" is
            // recorded as "sobjects/InsightsExternalData". If "/sobjects" is absent, lastIndexOf
            // gives -1, the +1 makes it 0, and the whole path is kept.
            requests.add(exchange.getRequestMethod() + " " + path.substring(path.lastIndexOf("/sobjects") + 1));
            byte[] body = exchange.getRequestBody().readAllBytes();
            // A request with no body is recorded as null rather than skipped, which keeps bodies
            // aligned with requests.
            bodies.add(body.length == 0 ? null : MAPPER.readTree(body));
            // Every successful call gets the same id. The create step's id is therefore the one
            // the PATCH URL must carry.
            byte[] answer = path.endsWith("/missing") ? new byte[0] : "{\"id\":\"06V000000000001\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 tells HttpServer there is no response body, which is what the 404
            // case sends. For example, "/missing" sends 404 and -1, and any other path sends 200
            // and the length of the JSON.
            exchange.sendResponseHeaders(path.endsWith("/missing") ? 404 : 200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        instanceUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    /**
     * JdkClientHttpRequestFactory sends requests through the JDK HttpClient, which supports the
     * PATCH method the upload's last call uses.
     */
    private CrmAnalyticsIntegrationServiceImpl service() {
        return new CrmAnalyticsIntegrationServiceImpl(null, new RestTemplate(new JdkClientHttpRequestFactory()));
    }

    @Test
    void anUploadCreatesTheExternalDataSendsTheCsvAndStartsItsProcessing() throws Exception {
        // A header and two rows. The test expects these exact bytes back after base64-decoding the
        // data part.
        File csv = Files.writeString(dir.resolve("orders.csv"), "id,region\n1,North\n2,South\n").toFile();
        PublishToCrmAnalyticsModel model = new PublishToCrmAnalyticsModel("token", "conn1", instanceUrl, "ana",
                null, "Orders", csv.getPath());

        assertTrue(service().uploadCsv(csv, instanceUrl, model, "token", null));

        // The PATCH path ends in the id the server returned to the first POST, which shows that
        // the service reads the created id from the response.
        assertEquals(List.of("POST sobjects/InsightsExternalData", "POST sobjects/InsightsExternalDataPart",
                "PATCH sobjects/InsightsExternalData/06V000000000001"), requests);
        JsonNode create = bodies.get(0);
        assertEquals("Orders", create.get("EdgemartAlias").asText());
        // The model's argument in this position is null, yet the request carries "SharedApp", so
        // the test pins that value for this case.
        assertEquals("SharedApp", create.get("EdgemartContainer").asText());
        // MetadataJson is base64-encoded JSON. Field index 1 is expected to be "region", the
        // second CSV column, so the fields follow the header order.
        JsonNode metadata = MAPPER.readTree(Base64.getDecoder().decode(create.get("MetadataJson").asText()));
        assertEquals("region", metadata.get("objects").get(0).get("fields").get(1).get("name").asText());
        JsonNode part = bodies.get(1);
        assertEquals("06V000000000001", part.get("InsightsExternalDataId").asText());
        // The small file goes up as a single part, numbered from 1.
        assertEquals(1, part.get("PartNumber").asInt());
        assertEquals("id,region\n1,North\n2,South\n",
                new String(Base64.getDecoder().decode(part.get("DataFile").asText()), StandardCharsets.UTF_8));
        assertEquals("Process", bodies.get(2).get("Action").asText());
    }

    @Test
    void aMissingObjectIsReportedAsNotFound() {
        PublishToCrmAnalyticsModel model = new PublishToCrmAnalyticsModel("token", "conn1", instanceUrl, "ana",
                null, "Orders", null);
        // Passing "missing" as the object id makes the request path end in "/missing", the one
        // case the server answers with 404.
        assertThrows(CrmAnalyticsNotFoundException.class, () -> service().processData(instanceUrl, "missing", model));
    }
}
