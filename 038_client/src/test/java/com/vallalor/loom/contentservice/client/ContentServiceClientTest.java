/*
 * Tests ContentServiceClient against a JDK HttpServer bound to a free loopback port for each test.
 * The handler stores the request body in received and answers with a fixed JSON body, using the
 * status code held in status. Each test sets status before calling the client, then checks what
 * was sent and what came back. The server is started before every test and stopped after it.
 */
package com.vallalor.loom.contentservice.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.vallalor.loom.common.config.IProductConfig;
import com.vallalor.loom.common.config.PrepEnvironment;
import com.vallalor.loom.contentservice.client.model.AnalyticsAssistantRequest;
import com.vallalor.loom.contentservice.client.model.AnalyticsAssistantResponse;
import com.vallalor.loom.contentservice.client.model.Utterance;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;

import jakarta.ws.rs.client.ResponseProcessingException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Conversations with the content service, against a local HTTP server standing in for it.
 */
class ContentServiceClientTest {

    private HttpServer server;
    /**
     * Last request body the handler read; atomic because the handler runs on the server's thread
     * rather than the test thread.
     */
    private final AtomicReference<String> received = new AtomicReference<>();
    /**
     * Status code the handler sends; it defaults to 200, and a test that needs another code sets
     * it before calling the client.
     */
    private final AtomicInteger status = new AtomicInteger(200);
    private ContentServiceClient client;
    private final VizportalAuthInfo authInfo = new VizportalAuthInfo.Builder()
            .setWorkgroupSessionId("session-1").setXsrfToken("xsrf-1").build();

    @BeforeEach
    void start() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress when
        // building the client URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/content-exploration/analytics-assistant/conversations", exchange -> {
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"reply\":\"ok\",\"steps\":[1,2]}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The status comes from status, so the same JSON body is sent even when a test asks
            // for 500.
            exchange.sendResponseHeaders(status.get(), answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        IProductConfig productConfig = new IProductConfig() {
            public String getName() { return "prep"; }
            public void setName(String productName) { }
            public String getUserAgent() { return "prep-test"; }
            public PrepEnvironment getPrepEnvironment() { return null; }
        };
        client = new ContentServiceClient("http://127.0.0.1:" + server.getAddress().getPort(), true, false, false, productConfig);
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void postsConversationAndReadsTheAnswer() {
        AnalyticsAssistantRequest request = new AnalyticsAssistantRequest()
                .utterance(new Utterance().put("text", "sales by region"))
                .datasourceLuid("ds-1");

        AnalyticsAssistantResponse response = client.postConversations(request, authInfo);

        // Checked by substring, so field order and any other serialized fields do not matter; the
        // body itself is the failure message.
        assertTrue(received.get().contains("\"text\":\"sales by region\"") && received.get().contains("\"datasourceLuid\":\"ds-1\""),
                received.get());
        assertEquals("ok", response.getProperties().get("reply"));
    }

    @Test
    void serverErrorIsRaised() {
        status.set(500);

        // Even though the body holds a readable reply, a 500 status must surface as
        // ResponseProcessingException.
        assertThrows(ResponseProcessingException.class,
                () -> client.postConversations(new AnalyticsAssistantRequest(), authInfo));
    }
}
