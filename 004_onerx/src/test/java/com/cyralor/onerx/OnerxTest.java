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
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.web.server.LocalServerPort;

/**
 * The back office as it starts: Spring context, Jersey under /api/1rx, the pages under /app, on the
 * MariaDB database onerx_test (127.0.0.1:3306, user onerx/onerx; .ci/run creates it). Every test
 * class extends this one, so the suite shares one context. Rows of earlier runs stay in onerx_test:
 * each test makes its own values with {@link #unique()}.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/onerx_test", "server.address=127.0.0.1" })
abstract class OnerxTest {

    static final String ADMIN = "admin@onerx.local";
    static final String PASSWORD = "admin123";
    static final String API = "/api/1rx/v1";

    private static final AtomicLong NEXT = new AtomicLong(new SecureRandom().nextInt(100000000));

    final HttpClient http = HttpClient.newHttpClient();
    final ObjectMapper json = new ObjectMapper();

    @LocalServerPort
    int port;

    @Autowired
    UserRepository userRepository;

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

    /** The token of the vendor 'onerx' as its own systems get it: a new API key, then generate-token. */
    String vendorToken() throws Exception {
        final String key = ok(post(admin(), API + "/vendors/onerx/generate-api-key", "")).path("data").asText();
        return ok(post(null, API + "/auth/generate-token", "{\"User\":\"" + key + "\"}")).path("token").asText();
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
