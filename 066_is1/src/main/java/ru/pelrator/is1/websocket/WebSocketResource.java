/*
 * Keeps a static set of open sessions on the /ws/bands endpoint and sends each band change to all
 * of them as one JSON text. Sessions join on open and leave on close or error; broadcastBandUpdate
 * builds the message once and sends it asynchronously to each open session.
 */
package ru.pelrator.is1.websocket;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.server.ServerEndpoint;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pushes band changes to every connected client as {"action": "create|update|delete", "data": ...}.
 */
@ServerEndpoint("/ws/bands")
public class WebSocketResource {
    private static final Logger logger = Logger.getLogger(WebSocketResource.class.getName());

    /**
     * Static and concurrent because the container makes an endpoint instance per connection while
     * broadcasts come from other threads.
     */
    private static final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    /**
     * Registers modules found on the classpath, such as java.time support, and writes dates as ISO
     * strings instead of numbers.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .findAndRegisterModules()
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    @OnOpen
    public void onOpen(Session session) {
        sessions.add(session);
    }

    @OnClose
    public void onClose(Session session) {
        sessions.remove(session);
    }

    @OnError
    public void onError(Session session, Throwable error) {
        sessions.remove(session);
        logger.log(Level.FINE, "WebSocket error", error);
    }

    public static void broadcastBandUpdate(String action, Object data) {
        // A LinkedHashMap keeps "action" before "data" in the JSON.
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("action", action);
        message.put("data", data);
        String text;
        try {
            text = mapper.writeValueAsString(message);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot serialize band update", e);
            // If serialization fails, no client gets this update.
            return;
        }
        for (Session session : sessions) {
            // Skips sessions that have closed but are still in the set.
            if (session.isOpen()) {
                // The send does not wait, and its result is not checked.
                session.getAsyncRemote().sendText(text);
            }
        }
    }
}
