/*
 * Sends one image or PDF to CLOVA OCR V2 and turns the reply into positioned words. recognize
 * builds the JSON body once and picks a starting account from a shared round-robin counter. It
 * then posts the same body to each configured account in turn, until one returns 200 or a status
 * that is not worth retrying. parse flattens images[].fields[] into OcrWord boxes. The counter is
 * the only mutable state and it is atomic, so concurrent calls spread over the accounts without
 * locking.
 */
package dalmelia.cexport.global.clova;

import dalmelia.cexport.global.config.OcrProperties;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * CLOVA OCR (General, V2) 클라이언트 — app.ocr.clova.* 계정으로 이미지를 보내 단어와 좌표를 받는다.
 * 계정이 여럿이면 번갈아 쓰고, 한 계정이 인증·한도 오류(401/403/429)나 5xx 면 다음 계정으로 넘긴다.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class ClovaOcrClient implements OcrClient {

    private final OcrProperties ocrProperties;
    private final ObjectMapper objectMapper;

    /**
     * One client with a 10-second connect timeout is shared by all requests; each request adds its
     * own 60-second overall timeout.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Round-robin cursor; only its value modulo the account count matters.
     */
    private final AtomicInteger next = new AtomicInteger();

    @Override
    public boolean isConfigured() {
        return !ocrProperties.getClova().resolvedAccounts().isEmpty();
    }

    /** @param mimeType 파일 이름 또는 MIME 타입 — 확장자/서브타입으로 이미지 형식을 정한다. */
    @Override
    public List<OcrWord> recognize(byte[] bytes, String mimeType) throws IOException {
        List<OcrProperties.Clova.ClovaAccount> accounts = ocrProperties.getClova().resolvedAccounts();
        if (accounts.isEmpty()) throw new IOException("CLOVA OCR not configured (app.ocr.clova.*)");
        // The body, including its requestId and timestamp, is built once and reused for every
        // account tried.
        String body = requestBody(bytes, mimeType);
        // floorMod keeps the index non-negative after the counter wraps past Integer.MAX_VALUE.
        // With 3 accounts and a counter of 4, start is 1, and accounts 1, 2 and 0 are tried in
        // that order.
        int start = Math.floorMod(next.getAndIncrement(), accounts.size());
        IOException last = null;
        for (int i = 0; i < accounts.size(); i++) {
            OcrProperties.Clova.ClovaAccount acc = accounts.get((start + i) % accounts.size());
            HttpRequest req = HttpRequest.newBuilder(URI.create(acc.getApiUrl()))
                    .timeout(Duration.ofSeconds(60))
                    .header("Content-Type", "application/json")
                    .header("X-OCR-SECRET", acc.getSecretKey())
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .build();
            HttpResponse<String> resp;
            try {
                resp = httpClient.send(req, HttpResponse.BodyHandlers.ofString());
            } catch (InterruptedException e) {
                // Restores the interrupt flag before converting to IOException, so callers further
                // up can still see it.
                Thread.currentThread().interrupt();
                throw new IOException("CLOVA OCR interrupted", e);
            }
            int sc = resp.statusCode();
            if (sc == 200) return parse(resp.body());
            last = new IOException("CLOVA OCR status " + sc + ": " + abbreviate(resp.body()));
            // Auth, quota and server errors move on to the next account. Any other status, such as
            // 400 for an unreadable image, stops at once because another account would get the
            // same answer.
            boolean failover = sc == 401 || sc == 403 || sc == 429 || sc >= 500;
            log.warn("[ClovaOcr] status={} account#{}{}", sc, (start + i) % accounts.size(),
                    failover && i + 1 < accounts.size() ? " — 다음 계정으로" : "");
            if (!failover) break;
        }
        // last is always set here, because the list is non-empty and every loop pass either
        // returns or assigns it.
        throw last;
    }

    private String requestBody(byte[] bytes, String nameOrType) throws IOException {
        Map<String, Object> image = new LinkedHashMap<>();
        image.put("format", format(nameOrType));
        image.put("name", "image");
        image.put("data", Base64.getEncoder().encodeToString(bytes));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("version", "V2");
        body.put("requestId", UUID.randomUUID().toString());
        body.put("timestamp", System.currentTimeMillis());
        body.put("images", List.of(image));
        return objectMapper.writeValueAsString(body);
    }

    /** jpg/jpeg/png/pdf/tiff — 모르면 jpg. */
    static String format(String nameOrType) {
        // Matching is on the string's ending, so both "scan.PNG" and "image/png" give png, while
        // "image/jpg" or an unknown type falls through to jpg.
        String s = nameOrType == null ? "" : nameOrType.toLowerCase();
        if (s.endsWith("pdf")) return "pdf";
        if (s.endsWith("png")) return "png";
        if (s.endsWith("tif") || s.endsWith("tiff")) return "tiff";
        if (s.endsWith("jpeg")) return "jpeg";
        return "jpg";
    }

    /** images[].fields[] → 단어 (boundingPoly 꼭짓점의 최소·최대로 사각형). */
    List<OcrWord> parse(String json) throws IOException {
        JsonNode root = objectMapper.readTree(json);
        List<OcrWord> words = new ArrayList<>();
        for (JsonNode img : root.path("images")) {
            // An image node without inferResult counts as success; any other value fails the whole
            // call, even if earlier images parsed.
            String result = img.path("inferResult").asText("SUCCESS");
            if (!"SUCCESS".equalsIgnoreCase(result)) {
                throw new IOException("CLOVA OCR inferResult=" + result + " " + img.path("message").asText(""));
            }
            for (JsonNode f : img.path("fields")) {
                double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
                for (JsonNode v : f.path("boundingPoly").path("vertices")) {
                    // A vertex with a missing coordinate reads it as 0.
                    double x = v.path("x").asDouble(), y = v.path("y").asDouble();
                    minX = Math.min(minX, x); minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x); maxY = Math.max(maxY, y);
                }
                // A field with no vertices would keep the sentinels, so its box is set to zeros
                // instead of huge widths. Example: vertices (10,20), (50,20), (50,35), (10,35)
                // give x 10, y 20, width 40, height 15.
                if (minX == Double.MAX_VALUE) { minX = minY = maxX = maxY = 0; }
                words.add(new OcrWord(f.path("inferText").asText(""), minX, minY, maxX - minX, maxY - minY,
                        f.path("inferConfidence").asDouble(0), f.path("lineBreak").asBoolean(false)));
            }
        }
        return words;
    }

    private static String abbreviate(String s) {
        if (s == null) return "";
        return s.length() > 200 ? s.substring(0, 200) + "…" : s;
    }
}
