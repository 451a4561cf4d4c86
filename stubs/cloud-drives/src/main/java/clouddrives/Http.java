package clouddrives;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import tools.jackson.databind.JsonNode;

/** Request reading and answers for the stand-in servers. */
final class Http {

    private Http() {}

    /** An answer: status, extra headers and body. */
    record Reply(int status, Map<String, String> headers, byte[] body) {

        static Reply json(int status, JsonNode body) {
            return new Reply(status, Map.of("Content-Type", "application/json"),
                    body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(byte[] body) {
            return new Reply(200, Map.of("Content-Type", "application/octet-stream"), body);
        }

        static Reply redirect(String location) {
            return new Reply(302, Map.of("Location", location), new byte[0]);
        }

        static Reply status(int status) {
            return new Reply(status, Map.of(), new byte[0]);
        }

        /**
         * Graph errors look like this, but Drive errors put the numeric status in code and the
         * reason in an errors list, so Google callers get a different shape here.
         */
        static Reply error(int status, String code, String message) {
            var body = OAuthServer.JSON.createObjectNode();
            body.putObject("error").put("code", code).put("message", message);
            return json(status, body);
        }
    }

    /** The query string's parameters, decoded. */
    static Map<String, String> query(HttpExchange exchange) {
        return decode(exchange.getRequestURI().getRawQuery());
    }

    /** An application/x-www-form-urlencoded text, decoded. */
    static Map<String, String> decode(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    static void send(HttpExchange exchange, Reply reply) throws IOException {
        reply.headers().forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        boolean empty = reply.body().length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status(), empty ? -1 : reply.body().length);
        if (!empty) {
            exchange.getResponseBody().write(reply.body());
        }
        exchange.close();
    }
}
