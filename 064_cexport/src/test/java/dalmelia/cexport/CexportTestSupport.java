/*
 * Abstract base for the integration tests. Its static block clears the data directory and starts a
 * license server before the Spring context reads its properties. Its helpers lazily run setup and
 * login, attach the Bearer token, and create shippers and vehicles through the real endpoints.
 * Because the cached token and the sequence counter are static, every subclass in the JVM reuses
 * one admin login and draws business numbers from one counter.
 */
package dalmelia.cexport;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import licenseserver.LicenseServer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The app as the README starts it (onprem profile), on an in-memory H2 in MySQL mode, with its
 * data files under target/test-data and the licence server pointed at the refusing stand-in.
 * Every test class shares this one context; the first workspace and admin are made through
 * /api/setup and the token through /api/v1/auth/login.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:h2:mem:cexport;MODE=MySQL;DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=YEAR,MONTH,DAY,VALUE,KEY;DB_CLOSE_DELAY=-1",
        "app.onprem.secrets-file=target/test-data/secrets.properties",
        "app.setup.license-file=target/test-data/license.properties",
        "app.license-guard.state-file=target/test-data/license-guard.properties",
        "app.telemetry.consent-file=target/test-data/telemetry.properties",
        "app.storage.local.base-dir=target/test-data/files",
        "app.diagnostics.logs-dir=target/test-data/logs",
        "logging.file.name=target/test-data/logs/cexport.log",
        "server.ssl.enabled=false"
})
@AutoConfigureMockMvc
@ActiveProfiles("onprem")
public abstract class CexportTestSupport {

    protected static final String ADMIN_EMAIL = "admin@example.com";
    protected static final String ADMIN_PASSWORD = "password123";

    // Started on port 0 so the OS picks a free port, which reaches the app as LICENSE_SERVER_URL.
    static final HttpServer LICENSE_SERVER;

    static {
        // Removes the secrets, license, telemetry, storage and log files configured above from any
        // earlier run, so each JVM starts with an empty data directory.
        deleteTree(Path.of("target/test-data"));
        try {
            LICENSE_SERVER = LicenseServer.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Stops the server with no delay when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> LICENSE_SERVER.stop(0)));
    }

    // Null until the first token() call, then shared by all subclasses.
    private static String token;
    // The third newShipper call, for example, gets business number 211-11-00003, so each shipper
    // has a distinct number.
    private static final AtomicInteger SEQ = new AtomicInteger();

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected ObjectMapper om;

    @DynamicPropertySource
    static void licenseServer(DynamicPropertyRegistry registry) {
        // The supplier is read lazily, after the static block has bound the server and its port is
        // known.
        registry.add("LICENSE_SERVER_URL", () -> "http://127.0.0.1:" + LICENSE_SERVER.getAddress().getPort());
    }

    /** Access token of the setup admin; runs the setup wizard once per JVM. */
    protected String token() throws Exception {
        if (token == null) {
            JsonNode st = json(mvc.perform(get("/api/setup/status")).andExpect(status().isOk()));
            // Skips the wizard when the context already reports setup as completed, because a
            // second completion is refused with 400.
            if (!st.path("completed").asBoolean()) {
                mvc.perform(post("/api/setup/complete").contentType(MediaType.APPLICATION_JSON).content("""
                        {"licenseKey":"TEST-KEY",
                         "company":{"name":"한빛무역","businessNo":"123-45-67890","ceoName":"홍길동","type":"EXPORTER"},
                         "admin":{"name":"관리자","email":"%s","password":"%s"}}""".formatted(ADMIN_EMAIL, ADMIN_PASSWORD)))
                        .andExpect(status().isOk());
            }
            JsonNode login = json(mvc.perform(post("/api/v1/auth/login").contentType(MediaType.APPLICATION_JSON)
                            .content("{\"email\":\"%s\",\"password\":\"%s\"}".formatted(ADMIN_EMAIL, ADMIN_PASSWORD)))
                    .andExpect(status().isOk()));
            // Only the access token is kept; a test that needs the refresh token logs in on its
            // own.
            token = login.path("accessToken").asText();
        }
        return token;
    }

    protected MockHttpServletRequestBuilder auth(MockHttpServletRequestBuilder b) throws Exception {
        // Calls token() every time, so the first authenticated request in the JVM triggers setup
        // and login.
        return b.header("Authorization", "Bearer " + token());
    }

    protected MockHttpServletRequestBuilder jsonBody(MockHttpServletRequestBuilder b, String body) throws Exception {
        return auth(b).contentType(MediaType.APPLICATION_JSON).content(body);
    }

    protected JsonNode json(ResultActions r) throws Exception {
        return om.readTree(r.andReturn().getResponse().getContentAsByteArray());
    }

    /** A shipper of the admin's workspace; vehicles, partners and parts hang under one. */
    protected long newShipper(String name) throws Exception {
        // The create endpoints answer 201 with the new id as a bare JSON number, which is read
        // here with asLong.
        return json(mvc.perform(jsonBody(post("/api/v1/shippers"),
                        "{\"type\":\"corp\",\"name\":\"%s\",\"businessNo\":\"%s\",\"address\":\"서울시 중구 세종대로 1\"}"
                                .formatted(name, "211-11-%05d".formatted(SEQ.incrementAndGet()))))
                .andExpect(status().isCreated())).asLong();
    }

    protected long newVehicle(long shipperId, String plate, String vin) throws Exception {
        // Every vehicle gets the same owner SSN and a purchase amount of 5,000,000, and the profit
        // figures in the ledger test build on that amount.
        return json(mvc.perform(jsonBody(post("/api/v1/vehicles"), """
                        {"shipperId":%d,"plateNo":"%s","vin":"%s","model":"아반떼","year":2019,
                         "ownerType":"personal","ownerName":"김철수","ownerSsn":"900101-1234567",
                         "purchasedAt":"2026-01-10","purchaseAmount":5000000}""".formatted(shipperId, plate, vin)))
                .andExpect(status().isCreated())).asLong();
    }

    private static void deleteTree(Path root) {
        if (!Files.exists(root)) return;
        try (Stream<Path> s = Files.walk(root)) {
            // Reverse order puts children before their parents, so each directory is empty when
            // its turn comes; failed individual deletes are ignored.
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
