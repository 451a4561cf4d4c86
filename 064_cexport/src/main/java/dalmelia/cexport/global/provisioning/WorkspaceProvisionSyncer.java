/*
 * Pulls feature flags from the license server and writes each boolean one into FeatureService. Two
 * entry points share one lastSyncAt timestamp with different minimum gaps, so a user-triggered
 * sync also delays the next automatic one and the reverse. The timestamp is checked and set under
 * a lock, but the HTTP call runs outside it, so a throttled caller returns at once instead of
 * waiting.
 */
package dalmelia.cexport.global.provisioning;

import dalmelia.cexport.api.feature.FeatureService;
import dalmelia.cexport.global.relay.RelayProperties;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.Iterator;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 라이선스 서버의 설치 단위 설정(기능 플래그)을 받아 저장한다.
 * {@code GET /api/provisioning/features} (X-License-Key) 의 {이름: true/false} 를 FeatureService 에 반영.
 * 서버 주소나 키가 없거나, 서버가 거절·불통이면 저장된 값을 그대로 둔다.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class WorkspaceProvisionSyncer {

    /** 사용자가 누른 즉시 동기화의 최소 간격. */
    private static final Duration USER_MIN_INTERVAL = Duration.ofSeconds(5);
    /** 화면 진입 시 자동 동기화의 최소 간격. */
    private static final Duration AUTO_MIN_INTERVAL = Duration.ofMinutes(1);

    private final RelayProperties relayProperties;
    private final FeatureService featureService;
    private final ObjectMapper objectMapper;

    /**
     * The 3-second connect timeout and each request's 5-second overall timeout bound how long a
     * caller is blocked.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();
    /**
     * Null until the first attempt; written only inside the synchronized block.
     */
    private volatile Instant lastSyncAt;

    /** 사용자 요청 — 5초에 한 번. */
    public void syncNowForUser() {
        syncIfDue(USER_MIN_INTERVAL);
    }

    /** 목록 조회 등 자동 호출 — 1분에 한 번. */
    public void syncNowThrottled() {
        syncIfDue(AUTO_MIN_INTERVAL);
    }

    private void syncIfDue(Duration minInterval) {
        String baseUrl = relayProperties.getLicenseServerUrl();
        String licenseKey = relayProperties.getLicenseKey();
        // A missing URL or key returns before the throttle is touched, so setting them later takes
        // effect on the very next call.
        if (baseUrl == null || baseUrl.isBlank() || licenseKey == null || licenseKey.isBlank()) return;
        synchronized (this) {
            Instant now = Instant.now();
            if (lastSyncAt != null && Duration.between(lastSyncAt, now).compareTo(minInterval) < 0) return;
            // The time is recorded before the request, so a failed or rejected attempt still
            // counts toward the interval. Example: an automatic call at t=0 that fails means the
            // next automatic sync runs no earlier than t=60s.
            lastSyncAt = now;
        }
        // Strips one trailing slash so the path segment is not doubled.
        String url = (baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl)
                + "/api/provisioning/features";
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(5))
                    .header("X-License-Key", licenseKey)
                    .GET().build();
            HttpResponse<String> resp = httpClient.send(req, HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() != 200) {
                log.info("[Provision] 설정 동기화 거절 status={} — 저장된 값 유지", resp.statusCode());
                return;
            }
            JsonNode body = objectMapper.readTree(resp.body());
            // Only boolean values are saved. Other values, and flags absent from the response,
            // leave the stored values unchanged. A body that is not a JSON object yields no
            // fields.
            for (Iterator<Map.Entry<String, JsonNode>> it = body.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                if (e.getValue().isBoolean()) featureService.save(e.getKey(), e.getValue().asBoolean());
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and skips this sync without logging.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            log.info("[Provision] 설정 동기화 실패(무시): {}", e.getMessage());
        }
    }
}
