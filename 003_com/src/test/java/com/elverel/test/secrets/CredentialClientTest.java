/*
 * Checks the credential client against an in-process HTTP server that stubs both the
 * authentication and the variable endpoints. Authentication answers 200 with a session token only
 * for the encoded host path and the expected key, else 401. Variable reads answer 200 only when
 * the Authorization header carries that token in Base64, else 403. Each test gets its own server,
 * started before it and stopped after it.
 */
package com.elverel.test.secrets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CredentialClientTest {
    private static final String HOST = "host/SAFE/svc_host";
    private static final String TOKEN_HEADER =
            "Token token=\"" + Base64.getEncoder().encodeToString("session-token".getBytes(StandardCharsets.UTF_8)) + "\"";

    private HttpServer vault;
    private String address;

    @BeforeEach
    void startVault() throws IOException {
        // Port 0 lets the system choose a free port, which is read back once the server has
        // started.
        vault = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        vault.createContext("/authn/conjursfprod/", exchange -> {
            String apiKey = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The raw path keeps the host's slashes as %2F, so this check passes only if the
            // client encodes them.
            boolean known = exchange.getRequestURI().getRawPath().equals("/authn/conjursfprod/host%2FSAFE%2Fsvc_host/authenticate");
            reply(exchange, known && "api-key".equals(apiKey) ? 200 : 401, "session-token");
        });
        vault.createContext("/secrets/conjursfprod/variable/vault/LOBSFDC/SAFE/W2DB_postgres_onprem/", exchange -> {
            boolean authorized = TOKEN_HEADER.equals(exchange.getRequestHeaders().getFirst("Authorization"));
            String path = exchange.getRequestURI().getPath();
            // Contexts match by prefix: a path ending in /username gets the user name, and any
            // other variable gets the password.
            reply(exchange, authorized ? 200 : 403, path.endsWith("/username") ? "reader" : "s3cret");
        });
        vault.start();
        address = "http://127.0.0.1:" + vault.getAddress().getPort();
    }

    @AfterEach
    void stopVault() {
        vault.stop(0);
    }

    @Test
    void readsAccountCredentialsWithTheHostsToken() {
        CredentialClient.Credentials credentials =
                new CredentialClient(HOST, "api-key", address).getCredentials("SAFE", "W2DB_postgres_onprem");
        assertEquals("reader", credentials.username);
        assertEquals("s3cret", credentials.password);
    }

    @Test
    void rejectedApiKeyFails() {
        CredentialClient client = new CredentialClient(HOST, "wrong-key", address);
        assertThrows(RuntimeException.class, () -> client.getCredentials("SAFE", "W2DB_postgres_onprem"));
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, which matches the bytes written next.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
