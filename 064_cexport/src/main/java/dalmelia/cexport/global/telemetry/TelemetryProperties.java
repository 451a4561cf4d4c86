package dalmelia.cexport.global.telemetry;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 원격 오류 보고(Sentry) 설정 — opt-in, 기본 OFF
 *
 * <p>{@code app.telemetry.enabled=true} 명시 시에만 동작한다.</p>
 */
@Getter
@Setter
@Component
@ConfigurationProperties(prefix = "app.telemetry")
public class TelemetryProperties {

    private boolean enabled = false;
    /**
     * No default: SentryConfig drops every event while this is null or blank.
     */
    private String dsn;
    private String environment = "onprem-prod";
    private double sampleRate = 1.0;
}
