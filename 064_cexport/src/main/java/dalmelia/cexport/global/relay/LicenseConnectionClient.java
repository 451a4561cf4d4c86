/*
 * Calls a license server over HTTP to read a broker directory and to create, list, check and
 * disconnect connections, sending this instance's configured license key in an X-License-Key
 * header on every request. Each public method builds a fresh RestClient, reads the response body
 * as a String, and then parses it with the shared ObjectMapper into the nested records. The
 * configuration checks differ by method: the two list calls return empty lists and isActive
 * returns false when the server URL or key is missing, while requestConnection and disconnect
 * throw. Error statuses and other failures become BusinessException with EXTERNAL_API_ERROR,
 * except in isActive, which logs them and returns false.
 */
package dalmelia.cexport.global.relay;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatusCode;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClient;

/**
 * license-server 의 `/api/directory` + `/api/connections` client.
 *
 * <p>Spring {@code RestClient} 를 사용하는 동기 호출.</p>
 *
 * <p>**인증**: 본 instance 의 own licenseKey 를 `X-License-Key` header 로 박음.</p>
 *
 * <p>**timeout** — connect 10s / read 15s.</p>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class LicenseConnectionClient {

    /**
     * Supplies licenseServerUrl and licenseKey. The getters are read anew on each call rather than
     * copied into fields.
     */
    private final RelayProperties props;
    private final ObjectMapper objectMapper;

    /**
     * Milliseconds, applied to the request factory in restClient(): 10 s to connect and 15 s to
     * wait for a read.
     */
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final int READ_TIMEOUT_MS = 15_000;

    /** GET /api/directory/brokers — 등록된 broker 목록. 미설정 시 빈 목록. */
    public List<BrokerDirectoryItem> listBrokerDirectory() {
        // A missing URL or key returns an empty list without any network call, unlike the write
        // methods, which throw through requireConfigured().
        if (!isConfigured()) {
            log.debug("[LicenseConnectionClient] licenseServerUrl/licenseKey \ubbf8\uc124\uc815 \u2014 directory \ube48 \uacb0\uacfc \ubc18\ud658");
            return List.of();
        }
        try {
            String json = restClient().get()
                .uri(baseUrl() + "/api/directory/brokers")
                .header("X-License-Key", props.getLicenseKey())
                .retrieve()
                .onStatus(HttpStatusCode::isError, (req, res) -> {
                    log.error("[LicenseConnectionClient] directory \uc870\ud68c \uc2e4\ud328 status={}", res.getStatusCode());
                    throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                        "\uad00\uc138\uc0ac \ub514\ub809\ud1a0\ub9ac \uc870\ud68c \uc2e4\ud328: " + res.getStatusCode());
                })
                .body(String.class);
            // A blank body means no brokers. Below, a literal JSON null body parses to null and is
            // also turned into an empty list.
            if (!StringUtils.hasText(json)) return List.of();
            // The anonymous TypeReference carries the full List<BrokerDirectoryItem> type inferred
            // from the target, so Jackson builds records instead of plain maps.
            List<BrokerDirectoryItem> result = objectMapper.readValue(json, new TypeReference<>() {});
            return result == null ? List.of() : result;
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                "\uad00\uc138\uc0ac \ub514\ub809\ud1a0\ub9ac \uc870\ud68c \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.", e);
        }
    }

    /**
     * POST /api/connections — 연동 신청.
     *
     * @param brokerKeyValue 대상 broker
     * @param exporterType   값이 있을 때만 요청 본문에 포함
     * @return license-server 가 반환한 ConnectionInfo
     */
    public ConnectionInfo requestConnection(String brokerKeyValue, String exporterType) {
        // The configuration check runs before input validation, so a missing URL or key is
        // reported even when brokerKeyValue is also blank.
        requireConfigured();
        if (!StringUtils.hasText(brokerKeyValue)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "brokerKeyValue \uac00 \ube44\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.");
        }
        try {
            // 요청 본문 — 삽입 순서 유지
            var bodyMap = new java.util.LinkedHashMap<String, Object>();
            bodyMap.put("brokerKeyValue", brokerKeyValue);
            // A null or blank exporterType is left out entirely. For example, ("B1", " ") sends
            // {"brokerKeyValue":"B1"}.
            if (StringUtils.hasText(exporterType)) {
                bodyMap.put("exporterType", exporterType);
            }
            // The body is serialized here to a String and sent with an explicit JSON Content-Type
            // header, so RestClient passes the text through as it is.
            String requestBody = objectMapper.writeValueAsString(bodyMap);
            String json = restClient().post()
                .uri(baseUrl() + "/api/connections")
                .header("X-License-Key", props.getLicenseKey())
                .header("Content-Type", "application/json")
                .body(requestBody)
                .retrieve()
                .onStatus(HttpStatusCode::isError, (req, res) -> {
                    log.error("[LicenseConnectionClient] \uc5f0\ub3d9 \uc2e0\uccad \uc2e4\ud328 status={}", res.getStatusCode());
                    throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                        "\uad00\uc138\uc0ac \uc5f0\ub3d9 \uc2e0\uccad \uc2e4\ud328: " + res.getStatusCode());
                })
                .body(String.class);
            // There is no blank-body check here, unlike the list calls, so a body that fails to
            // parse ends in the generic catch below.
            return objectMapper.readValue(json, ConnectionInfo.class);
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                "\uad00\uc138\uc0ac \uc5f0\ub3d9 \uc2e0\uccad \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.", e);
        }
    }

    /** GET /api/connections — 연동 목록. 미설정 시 빈 목록. */
    public List<ConnectionInfo> listConnections() {
        if (!isConfigured()) {
            log.debug("[LicenseConnectionClient] licenseServerUrl/licenseKey \ubbf8\uc124\uc815 \u2014 connections \ube48 \uacb0\uacfc \ubc18\ud658");
            return List.of();
        }
        try {
            String json = restClient().get()
                .uri(baseUrl() + "/api/connections")
                .header("X-License-Key", props.getLicenseKey())
                .retrieve()
                .onStatus(HttpStatusCode::isError, (req, res) -> {
                    log.error("[LicenseConnectionClient] connections \uc870\ud68c \uc2e4\ud328 status={}", res.getStatusCode());
                    throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                        "\uc5f0\ub3d9 \ubaa9\ub85d \uc870\ud68c \uc2e4\ud328: " + res.getStatusCode());
                })
                .body(String.class);
            // Same empty and JSON-null handling as listBrokerDirectory: both a blank body and a
            // null result give an empty list.
            if (!StringUtils.hasText(json)) return List.of();
            List<ConnectionInfo> result = objectMapper.readValue(json, new TypeReference<>() {});
            return result == null ? List.of() : result;
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                "\uc5f0\ub3d9 \ubaa9\ub85d \uc870\ud68c \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.", e);
        }
    }

    /**
     * GET /api/connections/active?peerKeyValue=X — 본 instance 와 peerKeyValue 가 ACTIVE
     * 연동 상태인지 확인.
     *
     * @param brokerKeyValue broker (관세사) keyValue — peerKeyValue 로 전송
     * @return 응답의 active 가 true 이면 true, 그 외 (미설정 / 오류 포함) false
     */
    public boolean isActive(String brokerKeyValue) {
        // Returns false without any network call when the client is not configured or the broker
        // key is blank.
        if (!isConfigured() || !StringUtils.hasText(brokerKeyValue)) return false;
        try {
            String json = restClient().get()
                .uri(baseUrl() + "/api/connections/active?peerKeyValue=" + brokerKeyValue)
                .header("X-License-Key", props.getLicenseKey())
                .retrieve()
                .onStatus(HttpStatusCode::isError, (req, res) -> {
                    log.warn("[LicenseConnectionClient] isActive \uc870\ud68c \uc2e4\ud328 status={}", res.getStatusCode());
                    throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                        "\uc5f0\ub3d9 \uc0c1\ud0dc \ud655\uc778 \uc2e4\ud328: " + res.getStatusCode());
                })
                .body(String.class);
            if (!StringUtils.hasText(json)) return false;
            // Parsing into a raw Map avoids a DTO because only the single "active" field is read,
            // and the cast is unchecked.
            @SuppressWarnings("unchecked")
            Map<String, Object> map = objectMapper.readValue(json, Map.class);
            Object active = map.get("active");
            // Only a JSON boolean true counts. A missing field, null, or the string "true" all
            // give false.
            return Boolean.TRUE.equals(active);
        } catch (BusinessException e) {
            log.warn("[LicenseConnectionClient] isActive \ud655\uc778 \uc911 \uc624\ub958 brokerKeyValue={}: {}",
                brokerKeyValue, e.getMessage());
            return false;
        } catch (Exception e) {
            log.warn("[LicenseConnectionClient] isActive \ud655\uc778 \uc911 \uc624\ub958 brokerKeyValue={}: {}",
                brokerKeyValue, e.getMessage());
            return false;
        }
    }

    /** POST /api/connections/{id}/disconnect — 연동 해제. */
    public ConnectionInfo disconnect(Long connectionId) {
        // Throws if the URL or key is missing, before the id is checked.
        requireConfigured();
        if (connectionId == null) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "connectionId \uac00 \ube44\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.");
        }
        try {
            // The id goes straight into the path, so 42 becomes /api/connections/42/disconnect.
            // The POST carries no body.
            String json = restClient().post()
                .uri(baseUrl() + "/api/connections/" + connectionId + "/disconnect")
                .header("X-License-Key", props.getLicenseKey())
                .header("Content-Type", "application/json")
                .retrieve()
                .onStatus(HttpStatusCode::isError, (req, res) -> {
                    log.error("[LicenseConnectionClient] \uc5f0\ub3d9 \ud574\uc81c \uc2e4\ud328 connectionId={} status={}",
                        connectionId, res.getStatusCode());
                    throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                        "\uc5f0\ub3d9 \ud574\uc81c \uc2e4\ud328: " + res.getStatusCode());
                })
                .body(String.class);
            return objectMapper.readValue(json, ConnectionInfo.class);
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                "\uc5f0\ub3d9 \ud574\uc81c \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.", e);
        }
    }

    // === helpers ===

    private boolean isConfigured() {
        // Both settings must hold non-whitespace text. A value of "  " counts as missing.
        return StringUtils.hasText(props.getLicenseServerUrl())
            && StringUtils.hasText(props.getLicenseKey());
    }

    /**
     * The URL is checked before the key, so when both are missing the message names the URL.
     */
    private void requireConfigured() {
        if (!StringUtils.hasText(props.getLicenseServerUrl())) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                "relay licenseServerUrl \uc774 \uc124\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
        }
        if (!StringUtils.hasText(props.getLicenseKey())) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                "relay licenseKey \uac00 \uc124\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
        }
    }

    /**
     * The caller must already have checked that the URL is set. Trimming and then removing one
     * trailing slash turns " srv/ " into "srv", so appended paths do not start with "//".
     */
    private String baseUrl() {
        String url = props.getLicenseServerUrl().trim();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * A new factory and client are built per call, each with the connect and read timeouts above.
     */
    private RestClient restClient() {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setConnectTimeout(CONNECT_TIMEOUT_MS);
        factory.setReadTimeout(READ_TIMEOUT_MS);
        return RestClient.builder().requestFactory(factory).build();
    }

    // === DTOs ===

    public record BrokerDirectoryItem(
        String brokerKeyValue,
        String companyName,
        List<String> extraCurrencies
    ) {}

    /**
     * The status field stays a raw String, and the three timestamps are read from the JSON as
     * Instant values.
     */
    public record ConnectionInfo(
        Long id,
        String exporterKeyValue,
        String brokerKeyValue,
        String status,
        Instant requestedAt,
        Instant brokerApprovedAt,
        Instant adminApprovedAt
    ) {}
}
