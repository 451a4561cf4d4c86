/*
 * Periodically sends the errors held in ErrorReportBuffer to the report server as one JSON batch
 * per run. The bean exists only when app.error-report.enabled is "true", and it turns the shared
 * static buffer on only once the application is ready, so offer() discards everything before then.
 * Each scheduled flush drains up to batchSize entries, maps each one to a field map, wraps the
 * list with the app name and version, and POSTs it. Drained entries are removed for good: a
 * non-2xx reply or an exception is only logged at debug level.
 */
package dalmelia.cexport.global.errorreport;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 버퍼에 쌓인 에러를 ERRORREPORT 서버로 주기적으로 전송한다.
 *
 * <p>실패한 항목은 재시도 없이 버린다(best-effort).
 */
@Slf4j
@Component
@ConditionalOnProperty(name = "app.error-report.enabled", havingValue = "true")
public class ErrorReportSender {

    private final ErrorReportProperties properties;
    private final ObjectMapper objectMapper;
    private final String appVersion;
    private final HttpClient httpClient;

    public ErrorReportSender(ErrorReportProperties properties,
                             ObjectMapper objectMapper,
                             ObjectProvider<BuildProperties> buildPropertiesProvider) {
        this.properties = properties;
        this.objectMapper = objectMapper;
        BuildProperties bp = buildPropertiesProvider.getIfAvailable();
        // Falls back to "unknown" when no BuildProperties bean exists.
        this.appVersion = bp != null ? bp.getVersion() : "unknown";
        // Only the connect timeout is set here; each request adds its own 20-second overall
        // timeout.
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .build();
    }

    @EventListener(ApplicationReadyEvent.class)
    void onReady() {
        // Until this runs, ErrorReportBuffer.offer returns early, so nothing logged during startup
        // is buffered.
        ErrorReportBuffer.setEnabled(true);
        log.info("[ErrorReport] 활성화 — {} 로 {}초 간격 전송", endpoint(), properties.getFlushIntervalSeconds());
    }

    /**
     * The delay counts from the end of the previous run; the expression turns seconds into
     * milliseconds, so 60 becomes 60000.
     */
    @Scheduled(initialDelay = 60_000,
            fixedDelayString = "#{${app.error-report.flush-interval-seconds:60} * 1000}")
    void flush() {
        // The check runs before draining, so with no URL, entries stay buffered, and past 200 the
        // oldest are dropped.
        if (properties.getServerUrl() == null || properties.getServerUrl().isBlank()) {
            return; // 수신처 없음 — 전송 생략
        }
        // Drain removes the entries it returns: with 120 buffered and a batchSize of 50, this run
        // sends 50 and leaves 70 for later runs.
        List<ErrorReportBuffer.BufferedError> batch = ErrorReportBuffer.drain(properties.getBatchSize());
        if (batch.isEmpty()) {
            return;
        }

        try {
            List<Map<String, Object>> errors = new ArrayList<>();
            for (ErrorReportBuffer.BufferedError e : batch) {
                Map<String, Object> m = new HashMap<>();
                m.put("loggerName", e.loggerName());
                m.put("level", e.level());
                m.put("message", e.message());
                m.put("stackTrace", e.stackTrace());
                m.put("threadName", e.threadName());
                m.put("occurredAt", e.occurredAt() != null ? e.occurredAt().toString() : null);
                errors.add(m);
            }
            Map<String, Object> body = new HashMap<>();
            body.put("appName", properties.getAppName());
            body.put("appVersion", appVersion);
            body.put("errors", errors);

            HttpRequest request = HttpRequest.newBuilder(URI.create(endpoint()))
                    .timeout(Duration.ofSeconds(20))
                    .header("Content-Type", "application/json")
                    .header("X-License-Key", properties.getLicenseKey() == null ? "" : properties.getLicenseKey())
                    .POST(HttpRequest.BodyPublishers.ofString(objectMapper.writeValueAsString(body)))
                    .build();
            // This call blocks the scheduler thread until the reply arrives or the timeout passes.
            HttpResponse<Void> resp = httpClient.send(request, HttpResponse.BodyHandlers.discarding());
            if (resp.statusCode() < 200 || resp.statusCode() >= 300) {
                // 재시도/재적재 없이 폐기 — best-effort
                log.debug("[ErrorReport] 전송 실패 status={} ({}건 폐기)", resp.statusCode(), batch.size());
            }
        } catch (Exception ex) {
            // This logger is in the appender's excluded package, so a failed send does not feed
            // back into the buffer.
            log.debug("[ErrorReport] 전송 예외 (무시): {}", ex.getMessage());
        }
    }

    private String endpoint() {
        String base = properties.getServerUrl();
        if (base == null) {
            base = "";
        }
        // 끝 슬래시 하나 정리해서 '//api/errors/report' 중복 방지
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/api/errors/report";
    }
}
