/*
 * Runs the client against a local HTTP server that records each request's method, raw path and
 * feature header. Session creation answers 201 with a JSON body, and every other call answers 429
 * with "busy". The test then checks four things: how the session id is read, how each feature id
 * is sent, how a failing status becomes the exception's code, and which codes appear for an empty
 * session id and for a server nobody listens on.
 */
package com.vallalor.loom.einsteingpt.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.vallalor.loom.einsteingpt.client.auth.EinsteinFeatureId;
import com.vallalor.loom.einsteingpt.client.exception.EinsteinException;
import com.vallalor.loom.einsteingpt.client.model.ChatGenerationRequest;
import com.vallalor.loom.einsteingpt.client.model.CreateChatSessionRequest;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** The client's rules: it names the feature, reads the session, and turns failures into statuses. */
class EinsteinGptClientTest {

    @Test
    void callsCarryTheFeatureAndFailuresCarryTheServiceStatus() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port on loopback, and backlog 0 leaves the queue
        // length at its default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gpt/v1/", exchange -> {
            // The raw path keeps its percent-encoding, so a session id containing a space shows up
            // as "s%201".
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + " "
                + exchange.getRequestHeaders().getFirst("x-client-feature-id"));
            // The decoded path tells the create call, whose path ends in "/sessions", apart from
            // the generation call.
            boolean create = exchange.getRequestURI().getPath().endsWith("/sessions");
            // The unknown "extra" field must not keep the client from reading the session id.
            byte[] body = (create ? "{\"sessionDetails\":{\"sessionId\":\"s 1\",\"extra\":1}}" : "busy")
                .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(create ? 201 : 429, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            EinsteinGptClient client =
                new EinsteinGptClient("http://127.0.0.1:" + server.getAddress().getPort() + "/gpt/");

            String sessionId = client.createChatSession(new CreateChatSessionRequest(), EinsteinFeatureId.CalcAssistant)
                .getSessionDetails().getSessionId();
            assertEquals("s 1", sessionId);

            // The server answers 429 here, and the client must carry that status as the
            // exception's code.
            EinsteinException busy = assertThrows(EinsteinException.class, () ->
                client.chatGenerations(sessionId, new ChatGenerationRequest().userMessage("sum"), EinsteinFeatureId.Copilot));
            assertEquals(429, busy.getCode());
            // Only these two requests have reached the server at this point, and each feature id
            // appears under its own header value.
            assertEquals(List.of("POST /gpt/v1/chat/sessions PrepCalcAssistant",
                "POST /gpt/v1/chat/sessions/s%201/generations PrepCopilot"), seen);

            // The server here only ever sends 201 or 429, so the expected 400 must come from the
            // client itself.
            assertEquals(400, assertThrows(EinsteinException.class, () ->
                client.deleteChatSession("", EinsteinFeatureId.CalcAssistant)).getCode());
        } finally {
            server.stop(0);
        }

        int closedPort;
        // The socket is bound and then closed at once, which leaves a port that was free a moment
        // ago and now has no listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        EinsteinGptClient unreachable = new EinsteinGptClient("http://127.0.0.1:" + closedPort);
        // When the connection fails, the client must report 503.
        assertEquals(503, assertThrows(EinsteinException.class, () ->
            unreachable.deleteChatSession("s", EinsteinFeatureId.CalcAssistant)).getCode());
    }
}
