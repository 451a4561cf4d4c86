/*
 * Calls the license server's HTTP endpoints for export shipment rows and VIN-based export
 * declarations, and turns each JSON row into a record. Each public query builds its URI through
 * base, which throws LookupFailedException when no server URL is set. It then sends the URI to
 * call, which issues a GET and returns the "rows" node only when the body's "ok" flag is true.
 * Transport errors, error statuses with an empty body, unreadable JSON and ok=false all reach the
 * caller as LookupFailedException with a readable message. One RestTemplate with fixed timeouts is
 * built per instance and reused for every request.
 */
package dalmelia.cexport.api.process.shipdate;

import dalmelia.cexport.global.relay.RelayProperties;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 유니패스 선적일 조회는 라이선스 서버의 내부 엔드포인트(/api/unipass/*)를 호출해서 한다.
 *
 * 인증은 X-License-Key 한 헤더 — RelayProperties 의 키/URL 을 그대로 쓴다.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class UnipassLookupClient {

    /**
     * A connection attempt may wait up to 3 seconds, and a read up to 20 seconds per request;
     * timeouts surface through the generic catch in call.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 20000;

    private final RelayProperties relayProperties;
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final RestTemplate restTemplate = buildRestTemplate();

    /**
     * Only the URL is required; a missing license key just means the header is left off.
     */
    public boolean isConfigured() {
        return StringUtils.hasText(relayProperties.getLicenseServerUrl());
    }

    /**
     * 수출신고번호 또는 B/L 번호로 선적 정보 조회. expDclrNo 와 blNo 중 하나만 넘기는 것이 관례.
     * @return 응답의 rows 를 옮긴 선적 행 목록.
     */
    public List<Shipment> shipments(final String expDclrNo, final String blNo) {
        final UriComponentsBuilder b = base("/api/unipass/export");
        // Each number is added only when non-null, so passing both sends both, and passing neither
        // sends no filter at all.
        if (expDclrNo != null) b.queryParam("expDclrNo", expDclrNo);
        if (blNo != null) b.queryParam("blNo", blNo);
        final List<Shipment> out = new ArrayList<>();
        // encode() percent-encodes the query values before the URI is built.
        for (final JsonNode r : call(b.encode().build().toUri())) {
            out.add(new Shipment(
                    text(r, "expDclrNo"), text(r, "blNo"), date(r, "shipDate"), text(r, "shipped")
            ));
        }
        return out;
    }

    /**
     * 차대번호로 from~to 기간의 수출신고 목록을 조회한다. vin 은 정규화된 값.
     */
    public List<Declaration> declarationsByVin(final String vin, final java.time.LocalDate from,
                                               final java.time.LocalDate to) {
        final URI uri = base("/api/unipass/vin")
                .queryParam("vin", vin)
                .queryParam("from", from.toString())
                .queryParam("to", to.toString())
                .encode().build().toUri();
        final List<Declaration> out = new ArrayList<>();
        for (final JsonNode r : call(uri)) {
            out.add(new Declaration(text(r, "expDclrNo"), date(r, "declDate"), text(r, "status")));
        }
        return out;
    }

    private UriComponentsBuilder base(final String path) {
        if (!isConfigured()) {
            throw new LookupFailedException("선적일 조회 서버가 설정되지 않았습니다.");
        }
        // Trailing slashes are stripped so a configured URL ending in "/" or "//" still joins the
        // path with a single slash.
        return UriComponentsBuilder.fromHttpUrl(
                relayProperties.getLicenseServerUrl().replaceAll("/+$", "") + path);
    }

    private JsonNode call(final URI uri) {
        final HttpHeaders headers = new HttpHeaders();
        if (StringUtils.hasText(relayProperties.getLicenseKey())) {
            headers.set("X-License-Key", relayProperties.getLicenseKey());
        }
        String body;
        try {
            final ResponseEntity<String> res = restTemplate.exchange(
                    uri, HttpMethod.GET, new HttpEntity<>(headers), String.class);
            body = res.getBody();
        } catch (HttpStatusCodeException e) {
            // 오류 상태여도 본문이 있으면 읽어서 ok/message 를 본다.
            body = e.getResponseBodyAsString();
            if (body == null || body.isBlank()) {
                throw new LookupFailedException("선적일 조회 서버 오류(" + e.getStatusCode().value() + ")");
            }
        } catch (Exception e) {
            log.warn("[ShipDateLookup] 라이선스 서버 호출 실패: {}", e.getClass().getSimpleName());
            throw new LookupFailedException("선적일 조회 서버에 연결하지 못했습니다.");
        }

        try {
            // A null body is parsed as empty text, which cannot carry ok=true, so it ends in a
            // LookupFailedException either way.
            final JsonNode node = objectMapper.readTree(body == null ? "" : body);
            // A missing "ok" field counts as false, so a body without it is treated as a failed
            // lookup.
            if (!node.path("ok").asBoolean(false)) {
                final String msg = text(node, "message");
                throw new LookupFailedException(msg != null ? msg : "유니패스 조회에 실패했습니다.");
            }
            // When "rows" is absent, path returns a missing node that iterates as empty, so
            // callers get an empty list rather than an error.
            return node.path("rows");
        } catch (LookupFailedException e) {
            throw e;
        } catch (Exception e) {
            throw new LookupFailedException("선적일 조회 응답을 읽지 못했습니다.");
        }
    }

    /* ────────── JSON 유틸 ────────── */

    private static String text(final JsonNode n, final String field) {
        final JsonNode v = n.get(field);
        // JSON null, an absent field and blank text all map to null; any other value is returned
        // as trimmed text.
        return (v == null || v.isNull() || v.asText().isBlank()) ? null : v.asText().trim();
    }

    private static LocalDate date(final JsonNode n, final String field) {
        final String s = text(n, field);
        try {
            // Only ISO yyyy-MM-dd text parses; anything else, such as a compact eight-digit form,
            // yields null for that field instead of failing the whole row.
            return s == null ? null : LocalDate.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static RestTemplate buildRestTemplate() {
        final SimpleClientHttpRequestFactory f = new SimpleClientHttpRequestFactory();
        f.setConnectTimeout(CONNECT_TIMEOUT_MS);
        f.setReadTimeout(READ_TIMEOUT_MS);
        return new RestTemplate(f);
    }

    /* ────────── 결과 타입 ────────── */

    public record Shipment(String expDclrNo, String blNo, LocalDate shipDate, String shipped) {}

    public record Declaration(String expDclrNo, LocalDate declDate, String status) {}

    /**
     * Unchecked, so it passes through the service's lambdas and is caught there by type.
     */
    public static class LookupFailedException extends RuntimeException {
        public LookupFailedException(final String message) {
            super(message);
        }
    }
}
