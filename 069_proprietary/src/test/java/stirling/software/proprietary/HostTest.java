/*
 * Base class for the HTTP tests. It boots HostApplication on a random port and points its Google
 * and Microsoft endpoints at a CloudDrives server that is started once in the static block.
 * Subclasses reach the host as the admin with Basic auth through the request helpers, parse
 * replies with json, and use connect to walk the OAuth flow and get back an account id. CLOUD is
 * static and shared, so folders and files that one test puts there remain for the others, which is
 * why the tests use distinct folder names such as "Inbox 1" and "Inbox 2".
 */
package stirling.software.proprietary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import clouddrives.CloudDrives;
import stirling.software.HostApplication;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;

/**
 * The stand-in host with the plug-in on a free port, its Google and Microsoft URLs pointed at the
 * local cloud stand-in, and HTTP helpers for the tests.
 */
@SpringBootTest(classes = HostApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class HostTest {

    static final ObjectMapper JSON = new ObjectMapper();
    static final String ADMIN = "admin";
    /**
     * These are sent as the admin's password and as the SCIM bearer token, and the tests pass only
     * if the host accepts them.
     */
    static final String PASSWORD = "stand-in-admin";
    static final String SCIM_TOKEN = "stand-in-scim-token-0123456789abcdef";
    static final CloudDrives CLOUD;

    static {
        try {
            // Port 0 takes a free port. The server has to exist before Spring builds the context,
            // because cloud() reads CLOUD.port(). A static initializer cannot throw a checked
            // exception, so the IOException is wrapped, and a failure shows up as
            // ExceptionInInitializerError.
            CLOUD = CloudDrives.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The default client follows no redirects and keeps no cookies, so connect reads Location and
     * Set-Cookie by hand.
     */
    final HttpClient http = HttpClient.newHttpClient();

    /**
     * Spring Boot sets local.server.port to the port the RANDOM_PORT server actually bound.
     */
    @Value("${local.server.port}")
    int port;

    @DynamicPropertySource
    static void cloud(DynamicPropertyRegistry registry) {
        // Every provider URL is built on this base, so the host's Google and Microsoft calls go to
        // the local cloud's paths (for example /google/token or /microsoft/graph/v1.0).
        String base = "http://127.0.0.1:" + CLOUD.port();
        registry.add("stirling.google.authorize-url", () -> base + "/google/auth");
        registry.add("stirling.google.token-url", () -> base + "/google/token");
        registry.add("stirling.google.revoke-url", () -> base + "/google/revoke");
        registry.add("stirling.google.drive-url", () -> base + "/google/drive/v3");
        registry.add("stirling.google.upload-url", () -> base + "/google/upload/drive/v3");
        registry.add("stirling.microsoft.login-url", () -> base + "/microsoft/login");
        registry.add("stirling.microsoft.graph-url", () -> base + "/microsoft/graph/v1.0");
        registry.add("system.frontendUrl", () -> "");
    }

    String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    HttpRequest.Builder as(String user, String password, String path) {
        return HttpRequest.newBuilder(URI.create(url(path)))
                .header("Authorization", "Basic " + Base64.getEncoder()
                        .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
    }

    HttpResponse<String> send(HttpRequest request) throws Exception {
        // The body is read as a String. A caller that needs binary, such as the line-art test,
        // calls http.send with ofByteArray instead.
        return http.send(request, HttpResponse.BodyHandlers.ofString());
    }

    HttpResponse<String> getJson(String path) throws Exception {
        return send(as(ADMIN, PASSWORD, path).GET().build());
    }

    HttpResponse<String> postJson(String path, Object body) throws Exception {
        return send(as(ADMIN, PASSWORD, path)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(body)))
                .build());
    }

    static JsonNode json(HttpResponse<String> response) {
        // The ObjectMapper from tools.jackson throws unchecked exceptions, so this method declares
        // none.
        return JSON.readTree(response.body());
    }

    /** A multipart/form-data request: text fields, and one file part named fileInput. */
    HttpRequest multipart(String path, Map<String, String> fields, String fileName, byte[] file) {
        // The boundary is fixed, so it must not occur inside any field value or file bytes, or the
        // server would split the body at the wrong place.
        String boundary = "test-boundary-7d1";
        var body = new ByteArrayOutputStream();
        // Each field becomes one part: "--boundary", a Content-Disposition header naming the
        // field, a blank line, the value, then CRLF. The order follows the map's iteration, which
        // does not matter because parts are matched by name.
        fields.forEach((k, v) -> body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                + k + "\"\r\n\r\n" + v + "\r\n").getBytes(StandardCharsets.UTF_8)));
        body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileInput\"; filename=\""
                + fileName + "\"\r\nContent-Type: application/pdf\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.writeBytes(file);
        // The leading CRLF ends the file bytes, and the trailing "--" after the boundary marks the
        // end of the whole body.
        body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return as(ADMIN, PASSWORD, path)
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))
                .build();
    }

    /**
     * Connects an account of the provider for the admin the way a browser does: start, the
     * provider's consent redirect, then the callback with the nonce cookie. Returns the account id.
     */
    long connect(String provider) throws Exception {
        HttpResponse<String> start = send(as(ADMIN, PASSWORD, "/api/v1/connected-accounts/" + provider + "/connect")
                .POST(HttpRequest.BodyPublishers.noBody()).build());
        // Only the "name=value" before the first ';' is kept, dropping attributes such as Path.
        // orElseThrow fails the test if the start call set no cookie.
        String cookie = start.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
        HttpResponse<String> consent = send(HttpRequest.newBuilder(
                URI.create(json(start).path("authorizationUrl").asString())).GET().build());
        // The consent answer is a redirect that is not followed, and its Location is the host
        // callback carrying the provider's code.
        String callback = consent.headers().firstValue("Location").orElseThrow();
        HttpResponse<String> page = send(HttpRequest.newBuilder(URI.create(callback)).header("Cookie", cookie).GET().build());
        // The callback answers with a page, so success is judged from its text, and the whole body
        // is put in the error to show why it failed.
        if (!page.body().contains("Account connected")) {
            throw new AssertionError(page.body());
        }
        long id = -1;
        // The loop keeps the last listed account of this provider. If connect has run more than
        // once for a provider, the id is whichever is listed last, and it is -1 if none is found.
        for (JsonNode account : json(getJson("/api/v1/connected-accounts")).path("accounts")) {
            if (account.path("provider").asString().equals(provider)) {
                id = account.path("id").asLong();
            }
        }
        return id;
    }
}
