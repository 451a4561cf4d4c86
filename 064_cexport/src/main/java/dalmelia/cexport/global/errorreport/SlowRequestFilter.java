package dalmelia.cexport.global.errorreport;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.time.Instant;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 느린 요청 감지 필터 — 처리 시간이 임계를 넘으면 {@link ErrorReportBuffer} 로 버퍼링해
 * 배치 전송 대상으로 만든다.
 * <p>
 * 임계를 넘은 요청 중 HTTP 5xx 응답은 {@code ERROR} 레벨로 기록된다.
 * <p>
 * 전송은 {@link ErrorReportBuffer} → {@code ErrorReportSender} 가 비동기로 수행한다.
 */
@Slf4j
@Component
public class SlowRequestFilter extends OncePerRequestFilter {

    /** 느린 요청 임계 (ms) */
    private static final long THRESHOLD_MS = 5_000L;

    private static final String LEVEL_ERROR = "ERROR";
    private static final String LEVEL_SLOW = "SLOW";

    @Override
    protected void doFilterInternal(
            HttpServletRequest request,
            HttpServletResponse response,
            FilterChain chain) throws ServletException, IOException {

        long startedAt = System.currentTimeMillis();
        boolean failed = true;

        // Timing is done in finally so requests whose chain throws are still measured and
        // reported.
        try {
            chain.doFilter(request, response);
            failed = false;
        } finally {
            long elapsedMs = System.currentTimeMillis() - startedAt;

            // The check is inclusive: a request of exactly 5,000 ms is reported.
            if (elapsedMs >= THRESHOLD_MS) {
                report(request, response, elapsedMs, failed);
            }
        }
    }

    /**
     * getRequestURI includes any context path, so only URIs that literally start with "/api/" are
     * timed.
     */
    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        // /api/ 경로만 감시 (정적 리소스 제외)
        return !request.getRequestURI().startsWith("/api/");
    }

    private void report(HttpServletRequest request, HttpServletResponse response, long elapsedMs,
            boolean failed) {
        int status = response.getStatus();
        String method = request.getMethod();
        String uri = request.getRequestURI();

        // %,d groups thousands, e.g. 12345 ms prints as "12,345ms".
        String message = String.format("느린 요청 [%s %s] %,dms status=%d",
                method, uri, elapsedMs, status);

        log.warn("[SlowRequest] {}", message);

        // There is no stack trace here. offer is a no-op while the buffer is disabled, so the
        // filter still runs with reporting off.
        ErrorReportBuffer.offer(new ErrorReportBuffer.BufferedError(
                getClass().getName(),
                failed || status >= 500 ? LEVEL_ERROR : LEVEL_SLOW,
                PiiMasker.mask(message),
                null,
                Thread.currentThread().getName(),
                Instant.now()
        ));
    }
}
