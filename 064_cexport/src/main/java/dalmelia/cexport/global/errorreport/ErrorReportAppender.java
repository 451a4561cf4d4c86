package dalmelia.cexport.global.errorreport;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.ThrowableProxyUtil;
import ch.qos.logback.core.AppenderBase;

import java.time.Instant;

/**
 * 로깅 이벤트를 가로채 {@link ErrorReportBuffer} 로 적재하는 Logback Appender.
 * <p>
 * 자기 패키지(dalmelia.cexport.global.errorreport) 로거의 이벤트는 제외해
 * 전송 실패가 재전송으로 이어지는 무한 루프를 막는다.
 * ERRORREPORT 비활성 시·예외 발생 시에도 절대 로깅 흐름을 방해하지 않는다(no-op).
 */
public class ErrorReportAppender extends AppenderBase<ILoggingEvent> {

    private static final int MAX_MESSAGE = 1000;
    private static final int MAX_STACK = 4000;
    // 자기 패키지 로거는 버퍼링 제외 — 전송 실패 시 로깅→버퍼→전송 무한 루프 방지
    private static final String SELF_PACKAGE = "dalmelia.cexport.global.errorreport";

    /**
     * Runs on the logging thread. The early returns and the catch keep a reporting failure from
     * disturbing the caller's log call.
     */
    @Override
    protected void append(ILoggingEvent event) {
        try {
            if (!ErrorReportBuffer.isEnabled() || event == null) {
                return;
            }
            String logger = event.getLoggerName();
            // This also skips SlowRequestFilter's own warn line, because that logger is in this
            // package and the filter buffers the event directly.
            if (logger != null && logger.startsWith(SELF_PACKAGE)) {
                return;
            }

            // Masking happens before truncation so that an ID number cut by the length limit is
            // still matched whole.
            String message = PiiMasker.mask(event.getFormattedMessage());
            String stack = null;
            IThrowableProxy tp = event.getThrowableProxy();
            if (tp != null) {
                stack = PiiMasker.mask(ThrowableProxyUtil.asString(tp));
            }

            ErrorReportBuffer.offer(new ErrorReportBuffer.BufferedError(
                    logger,
                    event.getLevel() != null ? event.getLevel().toString() : "ERROR",
                    truncate(message, MAX_MESSAGE),
                    truncate(stack, MAX_STACK),
                    event.getThreadName(),
                    Instant.ofEpochMilli(event.getTimeStamp())
            ));
        } catch (Exception ignore) {
            // 로깅 경로에서 어떠한 예외도 재전파하지 않는다 (앱 안정성 우선)
        }
    }

    /**
     * Null passes through. Otherwise the first max chars are kept, e.g. a 1,500-char message keeps
     * 1,000.
     */
    private static String truncate(String s, int max) {
        if (s == null) {
            return null;
        }
        return s.length() <= max ? s : s.substring(0, max);
    }
}
