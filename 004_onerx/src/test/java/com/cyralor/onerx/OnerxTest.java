package com.cyralor.onerx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyralor.onerx.service.entity.UserEntity;
import com.cyralor.onerx.service.repository.UserRepository;
import com.cyralor.onerx.service.util.AesUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.sun.net.httpserver.HttpServer;

import stubs.onerx.MedicineStandIn;
import stubs.onerx.SchedulerStandIn;
import stubs.onerx.providers.OnerxProviders;

/**
 * The back office as it starts: Spring context, Jersey under /api/1rx, the pages under /app, on the
 * MariaDB database onerx_test (127.0.0.1:3306, user onerx/onerx; .ci/run creates it). Every test
 * class extends this one, so the suite shares one context. Rows of earlier runs stay in onerx_test:
 * each test makes its own values with {@link #unique()}.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/onerx_test", "server.address=127.0.0.1",
        // the report builder's call-back key, as a deployment sets it: here the local integration key
        "onerx.report.callback.api.key.hmac=${onerx.integration.api.key.hmac}" })
abstract class OnerxTest {

    static final String ADMIN = "admin@onerx.local";
    static final String PASSWORD = "admin123";
    static final String API = "/api/1rx/v1";

    /** The outbound providers' stand-in (messages, video rooms, payments, face check), one for the suite. */
    static final HttpServer PROVIDERS;

    /** The scheduler and medicine services' stand-ins; the medicine catalogue holds two drugs. */
    static final HttpServer SERVICES;

    private static boolean schedulerStarted;

    static {
        try {
            PROVIDERS = OnerxProviders.start("127.0.0.1", 0, null);
            final Path catalogue = Files.createTempFile("onerx-drugs", ".csv");
            catalogue.toFile().deleteOnExit();
            Files.writeString(catalogue, "id,name,composition,productForm,dosage,frequency,doseSchedule,preference,duration,days\n"
                    + "101,Paracetamol 500mg Tablet,Paracetamol (500mg),Tablet,1 tablet,TDS,After food,,5 days,5\n"
                    + "102,Azithromycin 500mg Tablet,Azithromycin (500mg),Tablet,1 tablet,OD,After food,,3 days,3\n");
            SERVICES = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            SERVICES.createContext("/medicine", new MedicineStandIn(catalogue));
            SERVICES.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final AtomicLong NEXT = new AtomicLong(new SecureRandom().nextInt(100000000));

    final HttpClient http = HttpClient.newHttpClient();
    final ObjectMapper json = new ObjectMapper();

    @LocalServerPort
    int port;

    @Autowired
    UserRepository userRepository;

    @DynamicPropertySource
    static void standIns(final DynamicPropertyRegistry registry) {
        registry.add("providers.url", () -> "http://127.0.0.1:" + PROVIDERS.getAddress().getPort());
        final String services = "http://127.0.0.1:" + SERVICES.getAddress().getPort();
        registry.add("scheduler.service.base.path", () -> services + "/scheduler");
        registry.add("medicine.service.base.path", () -> services + "/medicine");
    }

    /** The scheduler stand-in offers its assignments back to the app, whose port is known once it runs. */
    @BeforeEach
    void startScheduler() {
        synchronized (OnerxTest.class) {
            if (!schedulerStarted) {
                SERVICES.createContext("/scheduler", new SchedulerStandIn(URI.create("http://127.0.0.1:" + port + API
                        + "/scheduler/assign-rx"), "onerx_local-scheduler-key"));
                schedulerStarted = true;
            }
        }
    }

    /** The messages the providers' stand-in took for one recipient, as its /messages lists them. */
    JsonNode messagesTo(final String recipient) throws Exception {
        return json.readTree(send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PROVIDERS.getAddress().getPort()
                + "/messages?to=" + recipient))).body());
    }

    /** Eight digits, new for each call and (from a random start) for each run: phone numbers, ids. */
    static String unique() {
        return String.format("%08d", NEXT.incrementAndGet() % 100000000L);
    }

    String admin() throws Exception {
        return token(ADMIN);
    }

    String token(final String user) throws Exception {
        final String basic = Base64.getEncoder().encodeToString((user + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        final HttpResponse<String> login = send(HttpRequest.newBuilder(uri(API + "/auth/login"))
                .header("Authorization", "Basic " + basic).POST(HttpRequest.BodyPublishers.noBody()));
        return ok(login).path("data").path("idToken").asText();
    }

    /** A new doctor of the pool vendor 'onerx', made by the admin; returns {doctorId, email}. */
    String[] newDoctor() throws Exception {
        final String n = unique();
        final String email = "doc" + n + "@example.com";
        final JsonNode doctor = ok(post(admin(), API + "/doctors", "{\"firstName\":\"Dev\",\"lastName\":\"Shah\",\"email\":\""
                + email + "\",\"phone\":\"96" + n + "\",\"speciality\":\"General Physician\",\"gender\":\"M\",\"vendorId\":\"onerx\"}"));
        return new String[] { doctor.path("data").path("doctorId").asText(), email };
    }

    /** Signs a user in whose password went out by mail: here it is set directly. */
    String tokenWithPassword(final String email) throws Exception {
        final UserEntity user = userRepository.findByEmail(email).orElseThrow(AssertionError::new);
        user.setPassword(AesUtil.encrypt(PASSWORD));
        userRepository.save(user);
        return token(email);
    }

    /**
     * The token of the pool vendor 'onerx' as its own systems get it, from its API key: the local key
     * that data.sql seeds, or else a new one.
     */
    String vendorToken() throws Exception {
        HttpResponse<String> token = post(null, API + "/auth/generate-token", "{\"User\":\"onerx_local-scheduler-key\"}");
        if (token.statusCode() != 200) {
            final String key = ok(post(admin(), API + "/vendors/onerx/generate-api-key", "")).path("data").asText();
            token = post(null, API + "/auth/generate-token", "{\"User\":\"" + key + "\"}");
        }
        return ok(token).path("token").asText();
    }

    JsonNode ok(final HttpResponse<String> response) throws Exception {
        assertEquals(200, response.statusCode(), response.body());
        return json.readTree(response.body());
    }

    /** The message of the code's own error answer, after checking its status. */
    String error(final int status, final HttpResponse<String> response) throws Exception {
        assertEquals(status, response.statusCode(), response.body());
        return json.readTree(response.body()).path("error").path("message").asText();
    }

    HttpResponse<String> get(final String token, final String path) throws Exception {
        return call("GET", token, path, null);
    }

    HttpResponse<String> post(final String token, final String path, final String body) throws Exception {
        return call("POST", token, path, body);
    }

    HttpResponse<String> put(final String token, final String path, final String body) throws Exception {
        return call("PUT", token, path, body);
    }

    HttpResponse<String> delete(final String token, final String path) throws Exception {
        return call("DELETE", token, path, null);
    }

    HttpResponse<String> call(final String method, final String token, final String path, final String body)
            throws Exception {
        final HttpRequest.Builder request = HttpRequest.newBuilder(uri(path)).method(method,
                body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (body != null) {
            request.header("Content-Type", "application/json");
        }
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        return send(request);
    }

    /** A page as the browser gets it, signed by the idToken cookie. */
    HttpResponse<String> page(final String token, final String path) throws Exception {
        final HttpRequest.Builder request = HttpRequest.newBuilder(uri(path));
        if (token != null) {
            request.header("Cookie", "idToken=" + token);
        }
        return send(request);
    }

    HttpResponse<String> form(final String path, final String body) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    URI uri(final String path) {
        return URI.create("http://127.0.0.1:" + port + path);
    }
}
