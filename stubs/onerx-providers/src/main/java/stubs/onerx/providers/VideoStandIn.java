// Stand-in for the Daily.co video API that the prescriptions back office (004_onerx) calls: rooms
// (POST /v1/rooms/ with {"privacy","properties"[,"name"]}, GET and DELETE /v1/rooms/{name}) and
// meeting tokens (POST /v1/meeting-tokens with {"properties":{"room_name",...}}), each with an
// "Authorization: Bearer <key>" header. A room gets the name the request gives, else a new one,
// and the URL on the back office's video domain (the prefix OneRxUtil.getRoomNameFromDailyUrl
// takes off). A meeting token is the token's properties signed with the caller's key
// (header.payload.HMAC-SHA256, base64url). No video is carried and nothing is recorded.
// Served under /daily.
package stubs.onerx.providers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps rooms in a map in memory, so they last only while this server runs, unlike the real Daily
 * service, which keeps a room until it is deleted; any non-blank Bearer key is accepted here,
 * where the real API refuses a key it does not know with a 401.
 */
final class VideoStandIn implements HttpHandler {

    /**
     * Every room URL uses this one fixed domain rather than the account's own Daily subdomain that
     * the real service gives.
     */
    static final String ROOM_DOMAIN = "https://rooms.video-host.example/";

    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath().replaceFirst("^/daily", "").replaceAll("/+$", "");
        final String method = exchange.getRequestMethod();
        final String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
            OnerxProviders.reply(exchange, 401, error("authorization-header-error", "Bearer key required"));
            return;
        }
        try {
            synchronized (this) {
                // Only POST is served on /v1/rooms; a GET here, which lists rooms on the real API,
                // falls through to the 404 below.
                if ("/v1/rooms".equals(path) && "POST".equals(method)) {
                    OnerxProviders.reply(exchange, 200, createRoom(OnerxProviders.body(exchange)));
                } else if (path.startsWith("/v1/rooms/") && ("GET".equals(method) || "DELETE".equals(method))) {
                    final String name = path.substring("/v1/rooms/".length());
                    final JsonObject room = "DELETE".equals(method) ? rooms.remove(name) : rooms.get(name);
                    if (room == null) {
                        OnerxProviders.reply(exchange, 404, error("not-found", "room " + name + " not found"));
                    } else if ("DELETE".equals(method)) {
                        final JsonObject out = OnerxProviders.json("name", name);
                        out.addProperty("deleted", true);
                        OnerxProviders.reply(exchange, 200, out);
                    } else {
                        OnerxProviders.reply(exchange, 200, room);
                    }
                } else if ("/v1/meeting-tokens".equals(path) && "POST".equals(method)) {
                    meetingToken(exchange, auth.substring(7));
                } else {
                    OnerxProviders.reply(exchange, 404, error("not-found", "no such API: " + method + " " + path));
                }
            }
        } catch (RuntimeException e) {
            OnerxProviders.reply(exchange, 400, error("invalid-request-error", e.getMessage()));
        }
    }

    private JsonObject createRoom(final String text) {
        final JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String name = body.has("name") ? body.get("name").getAsString() : null;
        if (name == null || name.isBlank()) {
            name = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        } else if (!name.matches("[A-Za-z0-9_-]{1,128}") || rooms.containsKey(name)) {
            throw new IllegalArgumentException("room name " + name + " is invalid or taken");
        }
        final JsonObject room = new JsonObject();
        room.addProperty("id", UUID.randomUUID().toString());
        room.addProperty("name", name);
        room.addProperty("url", ROOM_DOMAIN + name);
        room.addProperty("privacy", body.has("privacy") ? body.get("privacy").getAsString() : "public");
        room.addProperty("created_at", java.time.Instant.now().toString());
        room.add("config", body.has("properties") ? body.get("properties") : new JsonObject());
        rooms.put(name, room);
        return room;
    }

    private void meetingToken(final HttpExchange exchange, final String key) throws IOException {
        final JsonObject body = JsonParser.parseString(OnerxProviders.body(exchange)).getAsJsonObject();
        final JsonObject properties = body.has("properties") ? body.getAsJsonObject("properties") : new JsonObject();
        final String roomName = properties.has("room_name") ? properties.get("room_name").getAsString() : null;
        if (roomName != null && !rooms.containsKey(roomName)) {
            OnerxProviders.reply(exchange, 400, error("invalid-request-error", "room " + roomName + " not found"));
            return;
        }
        final Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        final String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(properties.toString().getBytes(StandardCharsets.UTF_8));
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            final String token = signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
            OnerxProviders.reply(exchange, 200, OnerxProviders.json("token", token));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(final String error, final String info) {
        final JsonObject out = OnerxProviders.json("error", error);
        out.addProperty("info", info);
        return out;
    }
}
