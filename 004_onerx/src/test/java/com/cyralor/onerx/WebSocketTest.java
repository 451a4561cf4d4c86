/*
 * Connects to the app's STOMP endpoint over SockJS with Spring's client, subscribes, triggers a
 * message, and waits for it on a queue filled by the frame handler. The first test covers two ways
 * into the broadcast topic: the /send-message HTTP endpoint and a STOMP send under the application
 * prefix. The second test sends the admin's token and user id as handshake cookies, then checks
 * that a message posted for that user id arrives on the user destination. Each test disconnects
 * its session and stops its client in finally, even when an assertion fails.
 */
package com.cyralor.onerx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyralor.onerx.model.WebSocketMessage;
import com.cyralor.onerx.service.pojo.JwtAuthToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;
import org.springframework.web.socket.sockjs.client.SockJsClient;
import org.springframework.web.socket.sockjs.client.WebSocketTransport;

/**
 * The STOMP websocket /rx-websocket: a page subscribed to /topic/messages gets what the back
 * office posts to /send-message and what a client sends to the /message handler.
 */
class WebSocketTest extends OnerxTest {

    /**
     * Read from the app's own configuration, so the handshake follows whatever base path is set.
     */
    @Value("${onerx.basepath}")
    private String origin;

    /**
     * The application destination prefix. The STOMP send goes to this prefix followed by /message.
     */
    @Value("${onerx.websocket.prefix}")
    private String prefix;

    @Test
    void subscribersGetBroadcastMessages() throws Exception {
        final WebSocketStompClient client = new WebSocketStompClient(
                new SockJsClient(List.of(new WebSocketTransport(new StandardWebSocketClient()))));
        // The Jackson converter turns each JSON frame into the type that getPayloadType returns.
        client.setMessageConverter(new MappingJackson2MessageConverter());
        final WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
        headers.setOrigin(origin); // the one origin the endpoint allows
        // The connect future is awaited for at most 10 seconds, so a refused handshake fails the
        // test at this point.
        final StompSession session = client.connect("http://127.0.0.1:" + port + "/rx-websocket", headers,
                new StompSessionHandlerAdapter() { }).get(10, TimeUnit.SECONDS);
        try {
            final BlockingQueue<WebSocketMessage> received = new LinkedBlockingQueue<>();
            session.subscribe("/topic/messages", new StompFrameHandler() {
                @Override
                public Type getPayloadType(final StompHeaders stompHeaders) {
                    return WebSocketMessage.class;
                }

                @Override
                public void handleFrame(final StompHeaders stompHeaders, final Object payload) {
                    // Frames arrive on a client thread, and the blocking queue hands them to the
                    // test thread.
                    received.add((WebSocketMessage) payload);
                }
            });
            Thread.sleep(200); // the subscription reaches the broker

            final String rx = "rx-" + unique();
            // The post carries no token and must answer 200 before the test waits for the frame.
            assertEquals(200, post(null, "/send-message", "{\"prescriptionId\":\"" + rx + "\",\"type\":\"RX_ASSIGNMENT\"}")
                    .statusCode());
            // poll returns null after 10 seconds. The null check turns that into an assertion
            // failure instead of a NullPointerException.
            final WebSocketMessage posted = received.poll(10, TimeUnit.SECONDS);
            assertEquals(rx, posted == null ? null : posted.getPrescriptionId());

            // The "-stomp" suffix gives the second message its own id, so it cannot be mistaken
            // for the first one, which was already taken from the queue.
            session.send(prefix + "/message", WebSocketMessage.builder().prescriptionId(rx + "-stomp").type("RX_UPDATE").build());
            final WebSocketMessage relayed = received.poll(10, TimeUnit.SECONDS);
            assertEquals(rx + "-stomp", relayed == null ? null : relayed.getPrescriptionId());
        } finally {
            session.disconnect();
            // Stopping the client after the disconnect releases the SockJS client's own resources
            // as well.
            client.stop();
        }
    }

    @Test
    void aSignedInUserGetsHisPrivateMessages() throws Exception {
        final String token = admin();
        // The user id is read from the admin's token, so the cookie and the private-message path
        // name the same user.
        final String user = new JwtAuthToken(token).getUserId();
        final WebSocketStompClient client = new WebSocketStompClient(
                new SockJsClient(List.of(new WebSocketTransport(new StandardWebSocketClient()))));
        client.setMessageConverter(new MappingJackson2MessageConverter());
        final WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
        headers.setOrigin(origin);
        headers.add("Cookie", "idToken=" + token + "; userId=" + user); // as the sign-in sets them
        final StompSession session = client.connect("http://127.0.0.1:" + port + "/rx-websocket", headers,
                new StompSessionHandlerAdapter() { }).get(10, TimeUnit.SECONDS);
        try {
            final BlockingQueue<WebSocketMessage> received = new LinkedBlockingQueue<>();
            // Spring resolves /user destinations to sessions of the user the handshake identified,
            // here through the cookies above.
            session.subscribe("/user/topic/private-messages", new StompFrameHandler() {
                @Override
                public Type getPayloadType(final StompHeaders stompHeaders) {
                    return WebSocketMessage.class;
                }

                @Override
                public void handleFrame(final StompHeaders stompHeaders, final Object payload) {
                    received.add((WebSocketMessage) payload);
                }
            });
            Thread.sleep(200); // the subscription reaches the broker

            final String rx = "rx-" + unique();
            // The path carries the same user id taken from the token, so the message is addressed
            // to this session's user.
            assertEquals(200, post(null, "/send-private-message/" + user, "{\"prescriptionId\":\"" + rx
                    + "\",\"type\":\"RX_ASSIGNMENT\"}").statusCode());
            final WebSocketMessage posted = received.poll(10, TimeUnit.SECONDS);
            assertEquals(rx, posted == null ? null : posted.getPrescriptionId());
        } finally {
            session.disconnect();
            client.stop();
        }
    }
}
