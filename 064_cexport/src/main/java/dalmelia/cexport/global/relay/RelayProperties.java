package dalmelia.cexport.global.relay;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 메시지 중계(relay) 클라이언트 설정.
 *
 * <p>application.yml 예시:
 * <pre>
 * app:
 *   relay:
 *     license-server-url: https://license-server.example
 *     license-key: "CEXP-XXXX-XXXX-XXXX"
 *     peer-license-key: "CLSV-XXXX-XXXX-XXXX"
 *     pull-enabled: false
 *     pull-interval-seconds: 30
 *     pull-wait-seconds: 25
 * </pre>
 */
@Getter
@Setter
@Component
@ConfigurationProperties(prefix = "app.relay")
public class RelayProperties {

    /** 라이선스 서버 기본 URL (예: https://license-server.example) */
    private String licenseServerUrl = "";

    /** 본 인스턴스의 라이선스 키 */
    private String licenseKey = "";

    /**
     * push 시 메시지를 전달할 peer(수신 측) 라이선스 키.
     */
    private String peerLicenseKey = "";

    /** pull 루프 활성화 여부 — 기본 false */
    private boolean pullEnabled = false;

    /** pull 루프 간격 (초) */
    private int pullIntervalSeconds = 30;

    /** pull 요청 시 서버에 전달하는 long-poll 대기 시간 (초) */
    private int pullWaitSeconds = 25;
}
