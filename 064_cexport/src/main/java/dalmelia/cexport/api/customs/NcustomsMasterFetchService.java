/*
 * Fetches NCustoms code lists from the customs bridge over HTTP GET, sending the configured agent
 * token in the X-Agent-Token header and reading the JSON body into records. fetch serves simple
 * code/name lists by type, and fetchWarehousesDetailed serves warehouses with addresses. Both
 * share the base URL, token, timeout and client, and both return an empty list when the URL or
 * token is unset. Results go to the ncustoms-master cache keyed by type or by the literal
 * warehouses-detailed, and non-2xx, I/O and parse failures surface as EXTERNAL_API_ERROR.
 */
package dalmelia.cexport.api.customs;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * NCustoms 마스터 코드 dropdown 조회.
 * customs bridge 를 통해 조회하며, 결과는 "ncustoms-master" 캐시에 저장된다.
 *
 * type: countries, ports, payment-methods, incoterms, transport-types, units,
 * bonded-areas, export-types, warehouses
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class NcustomsMasterFetchService {

    /**
     * Guard list for fetch; a type outside it fails before any request is built.
     */
    private static final Set<String> ALLOWED_TYPES = Set.of(
            "countries", "ports", "payment-methods", "incoterms",
            "transport-types", "units", "bonded-areas", "export-types",
            "warehouses"
    );

    /** 장치장 상세 — 코드/이름/주소 (선택 시 차량 위치 자동 채움). */
    public record WarehouseDetail(String code, String name, String address) {}

    /**
     * Shares the ncustoms-master cache with fetch; the quoted constant key cannot collide with any
     * allowed type.
     */
    @Cacheable(value = "ncustoms-master", key = "'warehouses-detailed'")
    public List<WarehouseDetail> fetchWarehousesDetailed() {
        String baseUrl = customsBaseUrl;
        // Returns empty without logging, unlike fetch. Through @Cacheable an empty list is stored
        // like any other returned value.
        if (baseUrl == null || baseUrl.isBlank()) return List.of();
        if (customsAgentToken == null || customsAgentToken.isBlank()) return List.of();

        String url = normalizeBaseUrl(baseUrl) + "/api/dalmelia-sync/bridge/ncustoms/warehouses-detailed";
        HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofMillis(Math.max(1000L, timeoutMs)))
                .header("X-Agent-Token", customsAgentToken)
                .GET().build();
        try {
            HttpResponse<String> resp = httpClient.send(req, HttpResponse.BodyHandlers.ofString());
            // This exception is thrown inside the try, so the generic catch below wraps it again
            // with its message appended.
            if (resp.statusCode() < 200 || resp.statusCode() >= 300) {
                throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                        "장치장 상세 조회 실패 (status=" + resp.statusCode() + ")");
            }
            // Expects a JSON array of objects carrying code, name and address.
            return objectMapper.readValue(resp.body(), new TypeReference<List<WarehouseDetail>>() {});
        } catch (JsonProcessingException e) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "장치장 상세 응답 파싱 실패", e);
        } catch (Exception e) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "장치장 상세 조회 중 오류: " + e.getMessage(), e);
        }
    }

    public record MasterOption(String code, String name) {}

    private final ObjectMapper objectMapper;

    @Value("${app.customs-sync.push.base-url:}")
    private String customsBaseUrl;

    @Value("${app.customs-sync.push.agent-token:}")
    private String customsAgentToken;

    @Value("${app.customs-sync.push.timeout-ms:7000}")
    private long timeoutMs;

    private final HttpClient httpClient;

    @Cacheable(value = "ncustoms-master", key = "#type")
    public List<MasterOption> fetch(String type) {
        // Checked before the config checks, so an unknown type fails even when the bridge is
        // unconfigured; thrown exceptions are not cached, so each such call fails anew.
        if (!ALLOWED_TYPES.contains(type)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "지원하지 않는 master type: " + type);
        }
        String baseUrl = customsBaseUrl;
        if (baseUrl == null || baseUrl.isBlank()) {
            log.warn("[NcustomsMasterFetch] customs base-url 미설정 — empty list 반환");
            return List.of();
        }
        if (customsAgentToken == null || customsAgentToken.isBlank()) {
            log.debug("[NcustomsMasterFetch] customs agent-token 미설정(직접 연결 안 씀) — empty list 반환");
            return List.of();
        }

        // Each allowed type holds only lowercase letters and hyphens, so URL-encoding leaves it
        // unchanged.
        String url = normalizeBaseUrl(baseUrl) + "/api/dalmelia-sync/bridge/ncustoms/masters/"
                + URLEncoder.encode(type, StandardCharsets.UTF_8);

        HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofMillis(Math.max(1000L, timeoutMs)))
                .header("X-Agent-Token", customsAgentToken)
                .GET()
                .build();

        try {
            HttpResponse<String> resp = httpClient.send(req, HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() < 200 || resp.statusCode() >= 300) {
                // Logs at most the first 200 characters of the error body.
                log.warn("[NcustomsMasterFetch] failed type={}, status={}, body={}",
                        type, resp.statusCode(), resp.body() == null ? "" : resp.body().substring(0, Math.min(200, resp.body().length())));
                throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                        "NCustoms 마스터 조회 실패 (status=" + resp.statusCode() + ")");
            }
            return objectMapper.readValue(resp.body(), new TypeReference<List<MasterOption>>() {});
        } catch (JsonProcessingException e) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "NCustoms 마스터 응답 파싱 실패", e);
        } catch (Exception e) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "NCustoms 마스터 조회 중 오류: " + e.getMessage(), e);
        }
    }

    /**
     * Trims and strips every trailing slash so the fixed path, which starts with a slash, joins
     * with exactly one; for example base/// becomes base. Callers check for null and blank first.
     */
    private String normalizeBaseUrl(String raw) {
        String value = raw.trim();
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }
}
