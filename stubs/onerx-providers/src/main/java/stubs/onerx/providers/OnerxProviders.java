// Starts the stand-ins for the outbound providers of the prescriptions back office (004_onerx) on
// one local port:
//   /msg91     Msg91 OTP, WhatsApp and e-mail sends           (MessagingStandIn)
//   /gupshup   Gupshup SMS sends                              (MessagingStandIn)
//   /messages  the messages sent so far, as a JSON array; ?to= keeps those to one recipient
//   /daily     Daily.co video rooms and meeting tokens         (VideoStandIn)
//   /razorpay  Razorpay payment orders, never paid here        (PaymentStandIn)
//   /fraud     the fraud service's face check POST /embed      (FaceStandIn)
//
//   OnerxProviders PORT [DATA_DIR] [BIND_ADDRESS]    (defaults: 8112, messages in memory only, 127.0.0.1)
//
// With DATA_DIR the messages are also appended to DATA_DIR/messages.jsonl, one JSON object a line.
// The back office's "# providers" settings point at http://127.0.0.1:8112.
package stubs.onerx.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OnerxProviders {

    private OnerxProviders() {
    }

    public static void main(final String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8112;
        final Path dataDir = args.length > 1 && !args[1].isEmpty() ? Path.of(args[1]) : null;
        final String host = args.length > 2 ? args[2] : "127.0.0.1";
        final HttpServer server = start(host, port, dataDir);
        System.out.println("onerx providers on http://" + host + ":" + server.getAddress().getPort()
                + " (/msg91, /gupshup, /messages, /daily, /razorpay, /fraud)");
    }

    /** Starts all stand-ins on host:port (0 picks a free port); stop the server when done. */
    public static HttpServer start(final String host, final int port, final Path dataDir) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        final MessagingStandIn messaging = new MessagingStandIn(dataDir);
        server.createContext("/msg91", messaging);
        server.createContext("/gupshup", messaging);
        server.createContext("/messages", messaging);
        server.createContext("/daily", new VideoStandIn());
        server.createContext("/razorpay", new PaymentStandIn());
        server.createContext("/fraud", new FaceStandIn());
        server.start();
        return server;
    }

    static void reply(final HttpExchange exchange, final int status, final JsonElement body) throws IOException {
        reply(exchange, status, "application/json", body.toString());
    }

    static void reply(final HttpExchange exchange, final int status, final String type, final String body)
            throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonObject json(final String key, final String value) {
        final JsonObject out = new JsonObject();
        out.addProperty(key, value);
        return out;
    }

    /** The decoded query parameters of the request, in their order. */
    static Map<String, String> query(final HttpExchange exchange) {
        final Map<String, String> params = new LinkedHashMap<>();
        final String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (!pair.isEmpty()) {
                final int eq = pair.indexOf('=');
                final String name = eq < 0 ? pair : pair.substring(0, eq);
                final String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String body(final HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static boolean blank(final String s) {
        return s == null || s.isBlank();
    }
}
