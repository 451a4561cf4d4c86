/*
 * Sends password reset codes by posting them to a license server's mail endpoint rather than
 * mailing them directly. The base URL and license key come from RelayProperties, and if either is
 * blank the send is skipped with a warning. Each call builds a fresh RestClient with a 7 s connect
 * timeout and a 10 s read timeout. Any failure is logged and never thrown to the caller.
 */
package dalmelia.cexport.api.mail;

import dalmelia.cexport.global.relay.RelayProperties;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClient;

@Slf4j
@Service
@RequiredArgsConstructor
public class MailService {

    private final RelayProperties relayProperties;

    /**
     * Timeouts in milliseconds, applied to each request through restClient.
     */
    private static final int CONNECT_TIMEOUT_MS = 7_000;
    private static final int READ_TIMEOUT_MS = 10_000;

    /**
     * 비밀번호 재설정용 인증코드를 license-server를 통해 사용자 이메일로 발송.
     */
    public void sendResetCode(String to, String code) {
        String baseUrl = relayProperties.getLicenseServerUrl();
        String licenseKey = relayProperties.getLicenseKey();

        if (!StringUtils.hasText(baseUrl) || !StringUtils.hasText(licenseKey)) {
            log.warn("[MailService] license-server URL 또는 라이선스 키가 설정되지 않았습니다. 메일 발송 생략.");
            return;
        }

        // The base URL is normalized first, so a base ending in '/' does not produce a double
        // slash before the path.
        String url = normalizeBaseUrl(baseUrl) + "/api/mail/send-code";
        Map<String, String> body = Map.of("to", to, "code", code);

        try {
            restClient()
                    .post()
                    .uri(url)
                    .header("X-License-Key", licenseKey)
                    .contentType(MediaType.APPLICATION_JSON)
                    .body(body)
                    .retrieve()
                    .onStatus(HttpStatusCode::isError, (req, res) -> {
                        log.error("[MailService] license-server 메일 발송 실패 status={} to={}",
                                res.getStatusCode(), to);
                    })
                    .toBodilessEntity();

            log.info("[MailService] 인증코드 메일 발송 요청 완료 to={}", to);
        } catch (Exception e) {
            // 예외를 던지지 않고 로그로만 기록.
            log.error("[MailService] license-server 호출 중 오류 to={} error={}", to, e.getMessage());
        }
    }

    /**
     * Trims whitespace and drops one trailing slash, so ' host/ ' becomes 'host'; a second
     * trailing slash would remain.
     */
    private String normalizeBaseUrl(String url) {
        String trimmed = url.trim();
        return trimmed.endsWith("/") ? trimmed.substring(0, trimmed.length() - 1) : trimmed;
    }

    private RestClient restClient() {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setConnectTimeout(CONNECT_TIMEOUT_MS);
        factory.setReadTimeout(READ_TIMEOUT_MS);
        return RestClient.builder().requestFactory(factory).build();
    }
}
