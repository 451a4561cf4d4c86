// Stand-in for the Razorpay orders API that the prescriptions back office (004_onerx) calls for a
// chemist's wallet top-up: POST /v1/orders with {"amount" (paise),"currency","receipt",
// "payment_capture"} and "Authorization: Basic key:secret" answers a new order id with the amount
// asked; GET /v1/orders/{id} reads it back. Payment-provider stand-in: no payment is ever taken
// here, so every order stays "created" with nothing paid, and no payment or signature is issued
// (the back office's signature check still decides a top-up). Served under /razorpay.
package stubs.onerx.providers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class PaymentStandIn implements HttpHandler {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();
    /** Orders by id, each kept with the key id that made it. */
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, String> owners = new HashMap<>();

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath().replaceFirst("^/razorpay", "").replaceAll("/+$", "");
        final String keyId = keyId(exchange.getRequestHeaders().getFirst("Authorization"));
        if (keyId == null) {
            OnerxProviders.reply(exchange, 401, error("Authentication failed"));
            return;
        }
        try {
            synchronized (this) {
                if ("/v1/orders".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                    createOrder(exchange, keyId);
                } else if (path.startsWith("/v1/orders/") && "GET".equals(exchange.getRequestMethod())) {
                    final String id = path.substring("/v1/orders/".length());
                    if (orders.containsKey(id) && keyId.equals(owners.get(id))) {
                        OnerxProviders.reply(exchange, 200, orders.get(id));
                    } else {
                        OnerxProviders.reply(exchange, 400, error("The id provided does not exist"));
                    }
                } else {
                    OnerxProviders.reply(exchange, 404, error("The requested URL was not found on the server."));
                }
            }
        } catch (RuntimeException e) {
            OnerxProviders.reply(exchange, 400, error("Bad request: " + e.getMessage()));
        }
    }

    private void createOrder(final HttpExchange exchange, final String keyId) throws IOException {
        final JsonObject body = JsonParser.parseString(OnerxProviders.body(exchange)).getAsJsonObject();
        if (!body.has("amount") || body.get("amount").getAsLong() <= 0) {
            OnerxProviders.reply(exchange, 400, error("The amount must be a positive integer in paise."));
            return;
        }
        final long amount = body.get("amount").getAsLong();
        final StringBuilder id = new StringBuilder("order_");
        for (int i = 0; i < 14; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        final JsonObject order = new JsonObject();
        order.addProperty("id", id.toString());
        order.addProperty("entity", "order");
        order.addProperty("amount", amount);
        order.addProperty("amount_paid", 0);
        order.addProperty("amount_due", amount);
        order.addProperty("currency", body.has("currency") ? body.get("currency").getAsString() : "INR");
        order.add("receipt", body.get("receipt"));
        order.addProperty("status", "created");
        order.addProperty("attempts", 0);
        order.addProperty("created_at", System.currentTimeMillis() / 1000L);
        orders.put(id.toString(), order);
        owners.put(id.toString(), keyId);
        OnerxProviders.reply(exchange, 200, order);
    }

    /** The key id of a Basic "key:secret" header with both parts, else null. */
    private static String keyId(final String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        try {
            final String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            final int colon = pair.indexOf(':');
            return colon > 0 && colon < pair.length() - 1 ? pair.substring(0, colon) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonObject error(final String description) {
        final JsonObject detail = OnerxProviders.json("code", "BAD_REQUEST_ERROR");
        detail.addProperty("description", description);
        final JsonObject out = new JsonObject();
        out.add("error", detail);
        return out;
    }
}
