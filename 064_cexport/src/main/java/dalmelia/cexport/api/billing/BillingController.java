package dalmelia.cexport.api.billing;

import dalmelia.cexport.global.relay.RelayProperties;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestClient;

/**
 * 정산관리 탭용. 라이선스서버 {@code /api/provisioning/billing}을 호출해 응답을 그대로 위임한다.
 * app.usage-report.enabled 로 게이팅한다.
 *
 * <p>라이선스서버 조회가 실패해도 500을 내지 않고 빈 응답({@link BillingInfo#empty}
 * 전 필드 null)을 200으로 반환한다. 응답 키는 subscriptionStatus·trialEndsAt·nextBillingAt·
 * monthlyAmount·cardRegistered·billingFailCount·unpaidLockFrom·loginLockAt 8개이며
 * 중계 DTO도 그 구조를 그대로 담는다.
 */
@Slf4j
@RestController
@RequestMapping("/api/v1/billing")
@RequiredArgsConstructor
@ConditionalOnProperty(prefix = "app.usage-report", name = "enabled", havingValue = "true")
public class BillingController {

    /** 라이선스서버 호출 타임아웃(ms). 초과 시 empty fallback. */
    private static final int CONNECT_TIMEOUT_MS = 3000;
    /**
     * A connect over 3000 ms or a read over 5000 ms throws, and the catch below turns that into
     * the empty 200 response.
     */
    private static final int READ_TIMEOUT_MS = 5000;

    private final RelayProperties relayProperties;

    /** 8개 키 구조 그대로 위임 — 라이선스서버 응답을 변환 없이 그대로 전달(실패 시 empty). */
    public record BillingInfo(
            String subscriptionStatus,
            String trialEndsAt,
            String nextBillingAt,
            Long monthlyAmount,
            Boolean cardRegistered,
            Integer billingFailCount,
            String unpaidLockFrom,
            String loginLockAt
    ) {
        /**
         * All eight fields are null. The endpoint sends this with status 200 in place of an error
         * status.
         */
        static BillingInfo empty() {
            return new BillingInfo(null, null, null, null, null, null, null, null);
        }
    }

    @GetMapping
    public ResponseEntity<BillingInfo> billing() {
        // 라이선스 서버 주소나 키가 없으면 조회할 곳도 없음 — 바로 빈 응답.
        String serverUrl = relayProperties.getLicenseServerUrl();
        String licenseKey = relayProperties.getLicenseKey();
        // Whitespace-only values count as missing, so the license server is never called with a
        // blank URL or key.
        if (serverUrl == null || serverUrl.isBlank()
                || licenseKey == null || licenseKey.isBlank()) {
            return ResponseEntity.ok(BillingInfo.empty());
        }

        try {
            // The client is built on every call, so the current URL and key from relayProperties
            // are always the ones used.
            SimpleClientHttpRequestFactory rf = new SimpleClientHttpRequestFactory();
            rf.setConnectTimeout(CONNECT_TIMEOUT_MS);
            rf.setReadTimeout(READ_TIMEOUT_MS);
            RestClient rc = RestClient.builder()
                    .requestFactory(rf)
                    .baseUrl(serverUrl)
                    .defaultHeader("X-License-Key", licenseKey)
                    .build();
            BillingInfo info = rc.get()
                    .uri("/api/provisioning/billing")
                    .retrieve()
                    .body(BillingInfo.class);
            // A response with no body deserializes to null, and it is mapped to empty so the
            // caller always gets the eight-key shape.
            return ResponseEntity.ok(info != null ? info : BillingInfo.empty());
        } catch (Exception e) {
            // 라이선스서버 미도달/타임아웃/오류 응답 → 200+empty.
            log.warn("[Billing] license-server 결제조회 실패 (무시): {}", e.getMessage());
            return ResponseEntity.ok(BillingInfo.empty());
        }
    }
}
