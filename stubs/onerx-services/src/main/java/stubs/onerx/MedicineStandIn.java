// Stand-in for the medicine service of the prescriptions back office (004_onerx,
// medicine.service.base.path): drug search, a drug's dosage and the batch dosage advice come from a
// drug catalogue, a CSV file with the header
//   id,name,composition,productForm,dosage,frequency,doseSchedule,preference,duration,days
// (one drug a line; no quoted commas). Without a catalogue every search is empty and every drug is
// unknown. Drug interactions are not checked. Reading prescriptions from images (extraction) is
// not available here: it answers the service's error form, which the back office records as a
// failed extraction. Served under /medicine by OnerxServices.
package stubs.onerx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The catalogue is read once, in the constructor, into a list of column maps, and a missing cell
 * becomes an empty string. Search, lookup by id or name, and recommendation all scan that list in
 * catalogue order. Search only moves names that start with the text ahead of the rest, so the
 * stable sort keeps catalogue order within each group.
 */
public final class MedicineStandIn implements HttpHandler {

    private static final String[] COLUMNS = {"id", "name", "composition", "productForm", "dosage", "frequency", "doseSchedule",
            "preference", "duration", "days"};

    private final List<Map<String, String>> drugs = new ArrayList<>();

    public MedicineStandIn(final Path catalogue) throws IOException {
        if (catalogue == null) {
            return;
        }
        final List<String> lines = Files.readAllLines(catalogue, StandardCharsets.UTF_8);
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            final String[] cells = line.split(",", -1);
            final Map<String, String> drug = new LinkedHashMap<>();
            for (int i = 0; i < COLUMNS.length; i++) {
                drug.put(COLUMNS[i], i < cells.length ? cells[i].trim() : "");
            }
            drugs.add(drug);
        }
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath().replaceFirst("^/medicine", "");
        final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        final String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            final JsonObject out;
            if (path.equals("/api/v1/drugs/search")) {
                out = search(query.getOrDefault("q", ""), Integer.parseInt(query.getOrDefault("limit", "20")));
            } else if (path.equals("/api/v1/drugs/dosage/health")) {
                out = new JsonObject();
                out.addProperty("status", "ok");
                out.addProperty("drugs", drugs.size());
            } else if (path.equals("/api/v1/drugs/dosage/prefetch")) {
                out = new JsonObject();
                out.addProperty("status", "ok");
            } else if (path.equals("/api/v1/drugs/dosage/recommendation")) {
                out = recommend(JsonParser.parseString(text).getAsJsonObject());
            } else if (path.equals("/api/v1/prescriptions/extract")) {
                out = error("EXTRACTION_UNAVAILABLE", "Prescription extraction is not available on this stand-in");
            } else if (path.startsWith("/api/v1/drugs/")) {
                final Map<String, String> drug = byId(path.substring("/api/v1/drugs/".length()));
                if (drug == null) {
                    SchedulerStandIn.reply(exchange, 404, error("NOT_FOUND", "No drug " + path.substring(14)));
                    return;
                }
                out = new JsonObject();
                out.add("data", dosage(drug));
            } else {
                SchedulerStandIn.reply(exchange, 404, error("NOT_FOUND", "No such operation: " + path));
                return;
            }
            SchedulerStandIn.reply(exchange, 200, out);
        } catch (RuntimeException e) {
            SchedulerStandIn.reply(exchange, 400, error("BAD_REQUEST", String.valueOf(e.getMessage())));
        }
    }

    /** Drugs whose name or composition contains the text, names that start with it first. */
    private JsonObject search(final String q, final int limit) {
        final String needle = q.trim().toLowerCase(Locale.ROOT);
        final List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> drug : drugs) {
            if (!needle.isEmpty() && (lower(drug, "name").contains(needle) || lower(drug, "composition").contains(needle))) {
                hits.add(drug);
            }
        }
        hits.sort((a, b) -> Boolean.compare(!lower(a, "name").startsWith(needle), !lower(b, "name").startsWith(needle)));
        final JsonArray data = new JsonArray();
        for (Map<String, String> drug : hits.subList(0, Math.min(Math.max(limit, 0), hits.size()))) {
            final JsonObject item = new JsonObject();
            item.addProperty("id", Integer.valueOf(drug.get("id")));
            for (String column : new String[] {"name", "composition", "productForm", "dosage", "frequency", "doseSchedule", "preference",
                    "duration"}) {
                item.addProperty(column, drug.get(column));
            }
            if (!drug.get("days").isEmpty()) {
                item.addProperty("days", Integer.valueOf(drug.get("days")));
            }
            item.add("ageGroupDosages", dosage(drug).get("ageGroupDosages"));
            data.add(item);
        }
        final JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    /** The catalogue's dosage of each named medicine; the ones not in the catalogue are counted apart. */
    private JsonObject recommend(final JsonObject body) {
        final JsonArray data = new JsonArray();
        final JsonArray notFound = new JsonArray();
        int total = 0;
        final JsonElement medications = body.get("medications");
        if (medications != null && medications.isJsonArray()) {
            for (JsonElement name : medications.getAsJsonArray()) {
                total++;
                final Map<String, String> drug = byName(name.getAsString());
                if (drug == null) {
                    notFound.add(name.getAsString());
                } else {
                    data.add(dosage(drug));
                }
            }
        }
        final JsonObject metadata = new JsonObject();
        metadata.addProperty("totalProcessed", total);
        metadata.addProperty("foundInDatabase", data.size());
        metadata.addProperty("notFoundInDatabase", notFound.size());
        metadata.add("notFoundMedicines", notFound);
        metadata.add("patientAge", body.get("age"));
        metadata.add("patientGender", body.get("gender"));
        metadata.addProperty("aiEnhanced", false);
        metadata.addProperty("ddiChecksPerformed", 0);
        final JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("drugInteractions", new JsonArray());
        out.add("metadata", metadata);
        return out;
    }

    private static JsonObject dosage(final Map<String, String> drug) {
        final JsonObject adult = new JsonObject();
        adult.addProperty("dosage", drug.get("dosage"));
        adult.addProperty("notes", String.join(" ", drug.get("frequency"), drug.get("duration")).trim());
        final JsonObject groups = new JsonObject();
        groups.add("adult", adult);
        final JsonObject out = new JsonObject();
        out.add("ageGroupDosages", groups);
        return out;
    }

    private Map<String, String> byId(final String id) {
        for (Map<String, String> drug : drugs) {
            if (drug.get("id").equals(id)) {
                return drug;
            }
        }
        return null;
    }

    private Map<String, String> byName(final String name) {
        for (Map<String, String> drug : drugs) {
            if (drug.get("name").equalsIgnoreCase(name.trim())) {
                return drug;
            }
        }
        return null;
    }

    private static String lower(final Map<String, String> drug, final String column) {
        return drug.get(column).toLowerCase(Locale.ROOT);
    }

    private static JsonObject error(final String code, final String message) {
        final JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        final JsonObject out = new JsonObject();
        out.add("data", null);
        out.add("error", error);
        return out;
    }

    private static Map<String, String> query(final String raw) {
        final Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }
}
