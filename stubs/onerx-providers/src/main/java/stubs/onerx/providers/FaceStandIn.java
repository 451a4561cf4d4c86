// Stand-in for the fraud service's face check that the prescriptions back office (004_onerx) calls
// (fraud.service.base.path): POST /embed, multipart with doctor_id, image and the onboarding,
// overwrite, save and strict flags. It reads the image (JPEG/PNG) and runs a plain quality gate on
// a 64x64 copy, in this order: face_count (a skin-tone area must be there: 1 face, else 0; it does
// not tell several faces apart), detection_confidence (too dark, too bright or flat), face_size
// (the skin-tone area is small) and blur (little edge energy). Its embedding is the 16x16
// grayscale copy, mean-centred and unit length. With save or onboarding a passing embedding is
// kept as the doctor's enrolled face (onboarding again without overwrite answers 409); with
// strict, a snapshot is compared with the enrolled face by cosine similarity and one below 0.8 is
// refused (422). A file it cannot read answers 400, one over 5 MB 413, errors carry
// {"detail":{"error_message"}}. Answers {"success","quality_gate":{"faces_detected",
// "first_failed_check","overall_passed"},"embedding","similarity"}. Served under /fraud.
package stubs.onerx.providers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class FaceStandIn implements HttpHandler {

    private static final int MAX_BYTES = 5 * 1024 * 1024;
    private static final double MATCH = 0.8;

    /** Enrolled face embeddings by doctor id. */
    private final Map<String, double[]> enrolled = new HashMap<>();

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath().replaceFirst("^/fraud", "");
        if (!"/embed".equals(path) || !"POST".equals(exchange.getRequestMethod())) {
            reject(exchange, 404, "No such operation: " + exchange.getRequestMethod() + " " + path);
            return;
        }
        final String type = exchange.getRequestHeaders().getFirst("Content-Type");
        final int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            reject(exchange, 422, "The request must be multipart/form-data.");
            return;
        }
        final String length = exchange.getRequestHeaders().getFirst("Content-Length");
        if (length != null && Long.parseLong(length.trim()) > MAX_BYTES + 64 * 1024) {
            reject(exchange, 413, "The image is larger than 5 MB.");
            return;
        }
        final byte[] raw = exchange.getRequestBody().readAllBytes();
        final Map<String, byte[]> parts = parts(raw, type.substring(b + 9).replace("\"", "").trim());
        final byte[] image = parts.get("image");
        final String doctorId = text(parts.get("doctor_id"));
        if (image == null || image.length == 0 || doctorId.isBlank()) {
            reject(exchange, 422, "doctor_id and image are required.");
            return;
        }
        if (image.length > MAX_BYTES) {
            reject(exchange, 413, "The image is larger than 5 MB.");
            return;
        }
        final BufferedImage picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(image));
        } catch (IOException e) {
            reject(exchange, 400, "The image could not be read. Upload a JPEG or PNG photo.");
            return;
        }
        if (picture == null) {
            reject(exchange, 400, "The image could not be read. Upload a JPEG or PNG photo.");
            return;
        }
        synchronized (this) {
            embed(exchange, doctorId, picture, parts);
        }
    }

    private void embed(final HttpExchange exchange, final String doctorId, final BufferedImage picture,
            final Map<String, byte[]> parts) throws IOException {
        final int n = 64;
        final BufferedImage small = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(picture, 0, 0, n, n, null);
        g.dispose();
        final double[][] gray = new double[n][n];
        int skin = 0;
        double sum = 0;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                final int rgb = small.getRGB(x, y);
                final int r = rgb >> 16 & 0xff, gr = rgb >> 8 & 0xff, bl = rgb & 0xff;
                gray[y][x] = 0.299 * r + 0.587 * gr + 0.114 * bl;
                sum += gray[y][x];
                final double cb = 128 - 0.168736 * r - 0.331264 * gr + 0.5 * bl;
                final double cr = 128 + 0.5 * r - 0.418688 * gr - 0.081312 * bl;
                if (cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173) {
                    skin++;
                }
            }
        }
        final double mean = sum / (n * n);
        double var = 0, edges = 0;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                var += (gray[y][x] - mean) * (gray[y][x] - mean);
                if (x > 0 && y > 0 && x < n - 1 && y < n - 1) {
                    edges += Math.abs(4 * gray[y][x] - gray[y - 1][x] - gray[y + 1][x] - gray[y][x - 1] - gray[y][x + 1]);
                }
            }
        }
        final double contrast = Math.sqrt(var / (n * n));
        final double skinShare = skin / (double) (n * n);
        final int faces = skinShare >= 0.02 ? 1 : 0;
        String failed = null;
        if (faces != 1) {
            failed = "face_count";
        } else if (mean < 40 || mean > 220 || contrast < 12) {
            failed = "detection_confidence";
        } else if (skinShare < 0.08) {
            failed = "face_size";
        } else if (edges / ((n - 2) * (n - 2)) < 2.0) {
            failed = "blur";
        }
        final double[] embedding = embedding(gray);
        final JsonObject out = new JsonObject();
        final JsonObject gate = new JsonObject();
        gate.addProperty("faces_detected", faces);
        gate.addProperty("first_failed_check", failed);
        gate.addProperty("overall_passed", failed == null);
        out.addProperty("success", failed == null);
        out.addProperty("doctor_id", doctorId);
        out.add("quality_gate", gate);
        final JsonArray vector = new JsonArray();
        Arrays.stream(embedding).forEach(v -> vector.add(Math.round(v * 10000) / 10000.0));
        out.add("embedding", vector);
        final boolean onboarding = flag(parts, "onboarding");
        if (failed == null && flag(parts, "strict") && !onboarding) {
            final double[] known = enrolled.get(doctorId);
            if (known == null) {
                reject(exchange, 422, "No enrolled face for this doctor.");
                return;
            }
            double similarity = 0;
            for (int i = 0; i < known.length; i++) {
                similarity += known[i] * embedding[i];
            }
            out.addProperty("similarity", Math.round(similarity * 10000) / 10000.0);
            if (similarity < MATCH) {
                reject(exchange, 422, "The face does not match the enrolled face.");
                return;
            }
        }
        if (failed == null && (onboarding || flag(parts, "save"))) {
            if (onboarding && enrolled.containsKey(doctorId) && !flag(parts, "overwrite")) {
                reject(exchange, 409, "A face is already enrolled for this doctor.");
                return;
            }
            enrolled.put(doctorId, embedding);
            out.addProperty("saved", true);
        }
        OnerxProviders.reply(exchange, 200, out);
    }

    /** The 16x16 block means of the 64x64 grayscale copy, mean-centred, unit length. */
    private static double[] embedding(final double[][] gray) {
        final double[] v = new double[256];
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                v[(y / 4) * 16 + x / 4] += gray[y][x] / 16;
            }
        }
        final double mean = Arrays.stream(v).average().orElse(0);
        double norm = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] -= mean;
            norm += v[i] * v[i];
        }
        norm = Math.sqrt(norm);
        for (int i = 0; i < v.length; i++) {
            v[i] = norm == 0 ? 0 : v[i] / norm;
        }
        return v;
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> parts(final byte[] raw, final String boundary) {
        final Map<String, byte[]> parts = new HashMap<>();
        final byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(raw, marker, 0);
        while (start >= 0) {
            final int headersStart = start + marker.length + 2;
            final int next = indexOf(raw, marker, headersStart);
            if (next < 0 || headersStart > raw.length) {
                break;
            }
            final int headersEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd > 0 && headersEnd < next) {
                final String headers = new String(raw, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                final int nameAt = headers.indexOf("name=\"");
                if (nameAt >= 0) {
                    final String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                    parts.put(name, Arrays.copyOfRange(raw, headersEnd + 4, Math.max(headersEnd + 4, next - 2)));
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(final byte[] data, final byte[] pattern, final int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(final byte[] part) {
        return part == null ? "" : new String(part, StandardCharsets.UTF_8).trim();
    }

    private static boolean flag(final Map<String, byte[]> parts, final String name) {
        return Boolean.parseBoolean(text(parts.get(name)));
    }

    private static void reject(final HttpExchange exchange, final int status, final String message) throws IOException {
        final JsonObject out = new JsonObject();
        out.add("detail", OnerxProviders.json("error_message", message));
        OnerxProviders.reply(exchange, status, out);
    }
}
