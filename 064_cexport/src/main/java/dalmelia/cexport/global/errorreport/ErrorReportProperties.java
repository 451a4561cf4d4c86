package dalmelia.cexport.global.errorreport;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 에러 리포트 전송 설정.
 *
 * <p>{@code app.error-report.enabled=true} 일 때만 활성화된다 (기본 false).
 * {@code app.error-report.server-url} 이 비어 있으면 전송이 no-op 으로 동작하므로,
 * 기능을 켰더라도 수신처가 없으면 안전하다.
 */
@Component
@Getter
@Setter
@ConfigurationProperties(prefix = "app.error-report")
public class ErrorReportProperties {

    /**
     * This also gates creation of ErrorReportSender. While it is false, the buffer is never
     * enabled.
     */
    private boolean enabled = false;
    private String serverUrl;
    private String licenseKey;
    private String appName = "cexport";
    /**
     * Value is in seconds. The scheduler multiplies it by 1000, e.g. 60 becomes 60000 ms.
     */
    private long flushIntervalSeconds = 60;
    private int batchSize = 50;
}
