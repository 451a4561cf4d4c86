// Stand-in for the messaging providers of the prescriptions back office (004_onerx): Msg91's OTP
// (POST .../otp?mobile=&template_id=&otp=&otp_length=[&otp_expiry=]&unicode=), bulk WhatsApp
// template (POST .../whatsapp-outbound-message/bulk/) and e-mail (POST .../email/send) sends, each
// with the "authkey" header, and Gupshup's SMS send (GET ...?[route=]&send_to=&msg=). Nothing is
// delivered: every message is kept (and, with a data folder, appended to messages.jsonl) and
// GET /messages[?to=] lists them, newest last. Served under /msg91, /gupshup and /messages.
package stubs.onerx.providers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests are routed by path. /messages and /gupshup are handled first. Every other path is
 * treated as Msg91 and must be a POST carrying an authkey header, then is matched by its suffix.
 * Each accepted send goes through the synchronized store, which builds its id from the provider
 * and a single running count kept across all providers. So after two Msg91 sends, a Gupshup SMS
 * gets the id gupshup-3.
 */
final class MessagingStandIn implements HttpHandler {

    private final List<JsonObject> messages = new ArrayList<>();
    private final Path file;

    MessagingStandIn(final Path dataDir) throws IOException {
        if (dataDir != null) {
            Files.createDirectories(dataDir);
            file = dataDir.resolve("messages.jsonl");
        } else {
            file = null;
        }
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/messages")) {
                OnerxProviders.reply(exchange, 200, list(OnerxProviders.query(exchange).get("to")));
            } else if (path.startsWith("/gupshup")) {
                gupshup(exchange);
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                OnerxProviders.reply(exchange, 405, msg91Error("Method not allowed"));
            } else if (OnerxProviders.blank(exchange.getRequestHeaders().getFirst("authkey"))) {
                OnerxProviders.reply(exchange, 401, msg91Error("Authentication failure"));
            } else if (path.endsWith("/otp")) {
                otp(exchange);
            } else if (path.contains("/whatsapp")) {
                whatsapp(exchange);
            } else if (path.endsWith("/email/send")) {
                email(exchange);
            } else {
                OnerxProviders.reply(exchange, 404, msg91Error("No such API: " + path));
            }
        } catch (RuntimeException e) {
            OnerxProviders.reply(exchange, 400, msg91Error("Bad request: " + e.getMessage()));
        }
    }

    private void otp(final HttpExchange exchange) throws IOException {
        final Map<String, String> q = OnerxProviders.query(exchange);
        final String mobile = q.get("mobile");
        final String otp = q.get("otp");
        if (OnerxProviders.blank(mobile) || OnerxProviders.blank(q.get("template_id")) || OnerxProviders.blank(otp)) {
            OnerxProviders.reply(exchange, 400, msg91Error("mobile, template_id and otp are required"));
            return;
        }
        if (q.containsKey("otp_length") && !String.valueOf(otp.length()).equals(q.get("otp_length"))) {
            OnerxProviders.reply(exchange, 400, msg91Error("otp does not have otp_length digits"));
            return;
        }
        final JsonArray to = new JsonArray();
        to.add(mobile);
        final JsonObject values = new JsonObject();
        values.addProperty("otp", otp);
        if (q.containsKey("otp_expiry")) {
            values.addProperty("otp_expiry", q.get("otp_expiry"));
        }
        final String text = OnerxProviders.body(exchange);
        values.add("params", text.isBlank() ? new JsonObject() : JsonParser.parseString(text));
        final String id = store("msg91", "otp", to, q.get("template_id"), values);
        OnerxProviders.reply(exchange, 200, success("request_id", id));
    }

    private void whatsapp(final HttpExchange exchange) throws IOException {
        final JsonObject body = JsonParser.parseString(OnerxProviders.body(exchange)).getAsJsonObject();
        final JsonObject template = body.getAsJsonObject("payload").getAsJsonObject("template");
        final String name = template.has("name") && !template.get("name").isJsonNull() ? template.get("name").getAsString() : null;
        final JsonArray targets = template.getAsJsonArray("to_and_components");
        if (OnerxProviders.blank(name) || targets == null || targets.isEmpty()) {
            OnerxProviders.reply(exchange, 400, msg91Error("template name and to_and_components are required"));
            return;
        }
        final JsonArray ids = new JsonArray();
        for (JsonElement target : targets) {
            final JsonObject t = target.getAsJsonObject();
            final JsonArray to = t.has("to") && t.get("to").isJsonArray() ? t.getAsJsonArray("to") : new JsonArray();
            if (to.isEmpty()) {
                OnerxProviders.reply(exchange, 400, msg91Error("a to_and_components entry has no recipient"));
                return;
            }
            final JsonObject values = t.has("components") ? t.getAsJsonObject("components") : new JsonObject();
            values.add("integrated_number", body.get("integrated_number"));
            ids.add(store("msg91", "whatsapp", to, name, values));
        }
        final JsonObject out = success("request_id", ids.get(0).getAsString());
        out.add("request_ids", ids);
        OnerxProviders.reply(exchange, 200, out);
    }

    private void email(final HttpExchange exchange) throws IOException {
        final JsonObject body = JsonParser.parseString(OnerxProviders.body(exchange)).getAsJsonObject();
        final JsonArray recipients = body.getAsJsonArray("recipients");
        if (recipients == null || recipients.isEmpty() || !body.has("template_id")) {
            OnerxProviders.reply(exchange, 400, msg91Error("recipients and template_id are required"));
            return;
        }
        final JsonArray ids = new JsonArray();
        for (JsonElement recipient : recipients) {
            final JsonObject r = recipient.getAsJsonObject();
            final JsonArray to = new JsonArray();
            for (JsonElement contact : r.getAsJsonArray("to")) {
                to.add(contact.getAsJsonObject().get("email"));
            }
            if (to.isEmpty()) {
                OnerxProviders.reply(exchange, 400, msg91Error("a recipient has no e-mail address"));
                return;
            }
            final JsonObject values = r.has("variables") ? r.getAsJsonObject("variables") : new JsonObject();
            values.add("from", body.get("from"));
            ids.add(store("msg91", "email", to, body.get("template_id").getAsString(), values));
        }
        final JsonObject data = new JsonObject();
        data.addProperty("unique_id", ids.get(0).getAsString());
        final JsonObject out = success("message", "Email sent to " + ids.size() + " recipient(s)");
        out.add("data", data);
        OnerxProviders.reply(exchange, 200, out);
    }

    private void gupshup(final HttpExchange exchange) throws IOException {
        final Map<String, String> q = OnerxProviders.query(exchange);
        final String to = q.get("send_to");
        final String msg = q.get("msg");
        if (OnerxProviders.blank(to) || OnerxProviders.blank(msg)) {
            OnerxProviders.reply(exchange, 400, "text/plain", "error | | send_to and msg are required");
            return;
        }
        final JsonArray recipients = new JsonArray();
        recipients.add(to);
        final JsonObject values = new JsonObject();
        values.addProperty("msg", msg);
        values.addProperty("route", q.getOrDefault("route", ""));
        final String id = store("gupshup", "sms", recipients, null, values);
        OnerxProviders.reply(exchange, 200, "text/plain", "success | " + to + " | " + id);
    }

    private synchronized String store(final String provider, final String channel, final JsonArray to,
            final String template, final JsonObject values) throws IOException {
        final String id = provider + "-" + (messages.size() + 1);
        final JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("provider", provider);
        m.addProperty("channel", channel);
        m.add("to", to);
        m.addProperty("template", template);
        m.add("values", values);
        m.addProperty("time", System.currentTimeMillis());
        messages.add(m);
        if (file != null) {
            Files.writeString(file, m + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return id;
    }

    private synchronized JsonArray list(final String to) {
        final JsonArray out = new JsonArray();
        for (JsonObject m : messages) {
            boolean match = to == null;
            for (JsonElement r : m.getAsJsonArray("to")) {
                match |= !r.isJsonNull() && r.getAsString().endsWith(to == null ? "" : to);
            }
            if (match) {
                out.add(m);
            }
        }
        return out;
    }

    private static JsonObject success(final String key, final String value) {
        final JsonObject out = OnerxProviders.json("type", "success");
        out.addProperty(key, value);
        return out;
    }

    private static JsonObject msg91Error(final String message) {
        final JsonObject out = OnerxProviders.json("type", "error");
        out.addProperty("message", message);
        return out;
    }
}
