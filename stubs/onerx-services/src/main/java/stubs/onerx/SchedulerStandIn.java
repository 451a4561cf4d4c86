// Stand-in for the doctor-assignment scheduler service of the prescriptions back office (004_onerx,
// scheduler.service.base.path): per vendor a pool of doctors with their languages; a doctor is
// blocked while a prescription is offered to or held by him and released after. Assigning a
// prescription answers the free doctors of its vendor's pool, those speaking the prescription's
// language (else its second language) first; with none, every free doctor and languageFallbackUsed.
// As the real engine does, an assignment is then offered back to the back office: POST assign-rx
// with {"prescription_id","vendor","doctors"} (the doctors answered), signed with a vendor api key.
// GET api/1rx/v1/scheduler/debug/state answers the pools and blocks (the back office's debug proxy).
// JSON in and {"data": ...} out, as the back office's scheduler client sends and reads them.
// Served under /scheduler by OnerxServices.
package stubs.onerx;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public final class SchedulerStandIn implements HttpHandler {

    /** Doctor id to the languages he speaks, per vendor, in the order they joined. */
    private final Map<String, Map<String, Set<String>>> pools = new HashMap<>();
    /** Vendor settings as last sent. */
    private final Map<String, JsonObject> vendors = new HashMap<>();
    /** Doctor id to the prescription he is blocked for. */
    private final Map<String, String> blocked = new HashMap<>();
    private final Gson gson = new Gson();
    /** The back office's assign-rx route and the api key it is called with (none: unsigned). */
    private final URI assignRx;
    private final String appKey;
    private final HttpClient http = HttpClient.newHttpClient();

    public SchedulerStandIn(final URI assignRx, final String appKey) {
        this.assignRx = assignRx;
        this.appKey = appKey;
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath().replaceFirst("^/scheduler", "");
            final String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            final JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            if ("GET".equals(exchange.getRequestMethod()) && "/api/1rx/v1/scheduler/debug/state".equals(path)) {
                synchronized (this) {
                    reply(exchange, 200, debugState(exchange.getRequestURI().getQuery()));
                }
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, message("Method not allowed"));
                return;
            }
            final Object data;
            synchronized (this) {
                data = route(path, body);
            }
            if (data == null) {
                reply(exchange, 404, message("No such operation: " + path));
            } else {
                final JsonObject out = new JsonObject();
                out.add("data", gson.toJsonTree(data));
                reply(exchange, 200, out);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, message("Bad request: " + e.getMessage()));
        }
    }

    private Object route(final String path, final JsonObject body) {
        switch (path) {
            case "/vendors":
                final String vendor = str(body, "vendor");
                vendors.put(vendor, body);
                final Map<String, Set<String>> pool = pool(vendor);
                for (String doctor : strings(body, "doctors")) {
                    pool.putIfAbsent(doctor, new LinkedHashSet<>());
                }
                return text("Vendor " + vendor + " added");
            case "/vendors/update":
                vendors.put(str(body, "vendorId"), body);
                return text("Vendor " + str(body, "vendorId") + " updated");
            case "/doctors":
                pool(str(body, "vendorId")).put(str(body, "id"), new LinkedHashSet<>(lower(strings(body, "languages"))));
                return text("Doctor " + str(body, "id") + " added");
            case "/doctors/remove":
                pool(str(body, "vendorId")).remove(str(body, "id"));
                blocked.remove(str(body, "id"));
                return text("Doctor " + str(body, "id") + " removed");
            case "/doctors/block":
                blocked.put(str(body, "blockDoctorId"), str(body, "prescriptionId"));
                return text("Doctor " + str(body, "blockDoctorId") + " blocked");
            case "/doctors/release":
                blocked.remove(str(body, "doctorId"));
                return text("Doctor " + str(body, "doctorId") + " released");
            case "/prescriptions/assign":
                final Map<String, Object> assigned = assign(body);
                offer(str(body, "prescriptionId"), str(body, "vendorId"), (List<?>) assigned.get("doctorIds"));
                return assigned;
            case "/prescriptions/reassign":
                final Map<String, Object> reassigned = assign(body);
                reassigned.keySet().retainAll(List.of("doctorIds"));
                return reassigned;
            case "/prescriptions/hold":
                return text("Prescription " + str(body, "prescriptionId") + " held");
            default:
                return null;
        }
    }

    /** The free doctors of the vendor's pool, those speaking the language (or the second one) first. */
    private Map<String, Object> assign(final JsonObject body) {
        final String language = lower(str(body, "language"));
        final String second = lower(str(body, "secondaryLanguage"));
        final List<String> free = new ArrayList<>();
        for (Map.Entry<String, Set<String>> doctor : pool(str(body, "vendorId")).entrySet()) {
            if (!blocked.containsKey(doctor.getKey())) {
                free.add(doctor.getKey());
            }
        }
        final Map<String, Object> out = new LinkedHashMap<>();
        List<String> chosen = speaking(free, str(body, "vendorId"), language);
        String tier = "PRIMARY";
        if (chosen.isEmpty() && second != null) {
            chosen = speaking(free, str(body, "vendorId"), second);
            tier = "SECONDARY";
        }
        final boolean fallback = chosen.isEmpty() && language != null;
        if (language == null || fallback) {
            chosen = free;
            tier = language == null ? "ANY" : "FALLBACK";
        }
        out.put("doctorIds", chosen);
        out.put("language", language);
        out.put("languageFallbackUsed", fallback);
        out.put("languageTier", tier);
        return out;
    }

    /** Offers the prescription to the doctors through the back office, once this answer has gone out. */
    private void offer(final String prescription, final String vendor, final List<?> doctors) {
        if (doctors.isEmpty()) {
            return;
        }
        final JsonObject request = new JsonObject();
        request.addProperty("prescription_id", prescription);
        request.addProperty("vendor", vendor);
        request.add("doctors", gson.toJsonTree(doctors));
        final HttpRequest.Builder post = HttpRequest.newBuilder(assignRx).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(request.toString()));
        if (appKey != null && !appKey.isBlank()) {
            post.header("x-1rx-apikey", appKey);
        }
        CompletableFuture.runAsync(() -> { }, CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS))
                .thenCompose(none -> http.sendAsync(post.build(), HttpResponse.BodyHandlers.ofString()))
                .whenComplete((response, error) -> System.out.println("assign-rx " + prescription + " " + doctors + ": "
                        + (error != null ? error : response.statusCode() + " " + response.body())));
    }

    /** The pools (doctor to languages) and the blocked doctors, of one vendor ("vendor_id=") or all. */
    private JsonObject debugState(final String query) {
        final String only = query != null && query.startsWith("vendor_id=")
                ? java.net.URLDecoder.decode(query.substring("vendor_id=".length()), StandardCharsets.UTF_8) : null;
        final JsonObject out = new JsonObject();
        for (Map.Entry<String, Map<String, Set<String>>> pool : pools.entrySet()) {
            if (only == null || only.equals(pool.getKey())) {
                final JsonObject state = new JsonObject();
                state.add("doctors", gson.toJsonTree(pool.getValue()));
                final Map<String, String> blocks = new LinkedHashMap<>(blocked);
                blocks.keySet().retainAll(pool.getValue().keySet());
                state.add("blocked", gson.toJsonTree(blocks));
                state.add("settings", vendors.get(pool.getKey()));
                out.add(pool.getKey(), state);
            }
        }
        return out;
    }

    private List<String> speaking(final List<String> doctors, final String vendor, final String language) {
        final List<String> out = new ArrayList<>();
        if (language == null) {
            return out;
        }
        for (String doctor : doctors) {
            if (pool(vendor).get(doctor).contains(language)) {
                out.add(doctor);
            }
        }
        return out;
    }

    private Map<String, Set<String>> pool(final String vendor) {
        if (vendor == null) {
            throw new IllegalArgumentException("vendor is required");
        }
        return pools.computeIfAbsent(vendor, v -> new LinkedHashMap<>());
    }

    private static Map<String, String> text(final String message) {
        return Map.of("message", message);
    }

    private static JsonObject message(final String message) {
        final JsonObject out = new JsonObject();
        out.addProperty("message", message);
        return out;
    }

    private static String str(final JsonObject body, final String name) {
        final JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static List<String> strings(final JsonObject body, final String name) {
        final List<String> out = new ArrayList<>();
        final JsonElement value = body.get(name);
        if (value != null && value.isJsonArray()) {
            for (JsonElement item : (JsonArray) value) {
                out.add(item.getAsString());
            }
        }
        return out;
    }

    private static String lower(final String value) {
        return value == null || value.isBlank() ? null : value.trim().toLowerCase();
    }

    private static List<String> lower(final List<String> values) {
        final List<String> out = new ArrayList<>();
        for (String value : values) {
            out.add(value.trim().toLowerCase());
        }
        return out;
    }

    static void reply(final HttpExchange exchange, final int status, final JsonObject body) throws IOException {
        final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
