package dalmelia.cexport.global.telemetry;

import io.sentry.Hint;
import io.sentry.SentryEvent;
import io.sentry.SentryOptions;

import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Sentry 에러 보고 설정 — opt-in
 *
 * <p>{@code app.telemetry.enabled=true} 설정 시에만 활성화.</p>
 *
 * <ul>
 *   <li>기본 OFF</li>
 *   <li>DSN 미설정 시 이벤트 전송 안 함</li>
 *   <li>PII 마스킹 (BeforeSend hook)</li>
 * </ul>
 */
@Slf4j
@Configuration
@RequiredArgsConstructor
@ConditionalOnProperty(name = "app.telemetry.enabled", havingValue = "true")
public class SentryConfig {

    /**
     * Entries are compared against lowercased header names, so every entry here must stay
     * lowercase.
     */
    private static final Set<String> SENSITIVE_HEADERS = Set.of(
            "authorization",
            "cookie",
            "x-license-key",
            "x-admin-token",
            "x-ocr-secret"
    );

    private final TelemetryProperties properties;

    /**
     * Sentry BeforeSend hook — 이벤트 전송 직전 PII 제거
     *
     * <p>요청 헤더/쿠키, 사용자 IP, 이메일 등 민감 정보를 자동 마스킹.</p>
     */
    @Bean
    public SentryOptions.BeforeSendCallback piiMaskingBeforeSend() {
        // Returning null drops the event; returning it sends the masked event.
        return (SentryEvent event, Hint hint) -> {
            // Enabled without a DSN still drops every event, before any masking runs.
            if (properties.getDsn() == null || properties.getDsn().isBlank()) {
                return null;  // drop event — opt-in but no DSN → 안전 우선 drop
            }
            if (event.getRequest() != null) {
                // Clears the request body as well as the headers, cookies and query string below.
                event.getRequest().setData(null);
                Map<String, String> headers = event.getRequest().getHeaders();
                if (headers != null) {
                    // Header names match case-insensitively, so "Authorization" and
                    // "AUTHORIZATION" are both removed.
                    SENSITIVE_HEADERS.forEach(h -> headers.entrySet().removeIf(e ->
                            e.getKey() != null && e.getKey().toLowerCase().equals(h)));
                }
                event.getRequest().setCookies(null);
                event.getRequest().setQueryString(null);
            }
            if (event.getUser() != null) {
                // 이메일 부분 마스킹
                String email = event.getUser().getEmail();
                if (email != null && email.contains("@")) {
                    int at = email.indexOf('@');
                    String local = email.substring(0, at);
                    String masked = local.length() <= 3 ? "***"
                            : local.substring(0, 3) + "***";
                    event.getUser().setEmail(masked + email.substring(at));
                }
                event.getUser().setIpAddress(null);
            }
            // extras에서 PII 힌트가 있는 키 항목 제거
            if (event.getExtras() != null) {
                // Substring match on the lowercased key, so keys such as "totalAmount" or
                // "ownerName" are dropped as well.
                event.getExtras().keySet().removeIf(k -> {
                    String lower = k.toLowerCase();
                    return lower.contains("price") || lower.contains("amount")
                           || lower.contains("ssn") || lower.contains("vin")
                           || lower.contains("plate") || lower.contains("owner");
                });
            }
            return event;
        };
    }
}
