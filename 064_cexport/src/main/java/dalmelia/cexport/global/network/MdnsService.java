/*
 * Advertises the server on the LAN as an "_https._tcp" mDNS service named by the configured
 * hostname and server port. start hands JmDNS setup to a background thread; stop runs on shutdown.
 * Both share the jmdns handle and stopped flag under the instance lock, so a stop arriving before
 * setup finishes makes the thread close its new JmDNS instead of keeping it.
 */
package dalmelia.cexport.global.network;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.IOException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * mDNS(Bonjour/Avahi) 브로드캐스트 서비스.
 *
 * <p>서버가 시작되면 LAN에 "_https._tcp" 서비스를 설정된 이름(기본 "dalmelia")으로 공시한다.</p>
 *
 * <p>app.mdns.enabled=true 일 때만 활성화된다.</p>
 */
@Slf4j
@Component
@ConditionalOnProperty(prefix = "app.mdns", name = "enabled", havingValue = "true")
public class MdnsService {

    @Value("${server.port:8080}")
    private int serverPort;

    @Value("${app.mdns.hostname:dalmelia}")
    private String hostname;  // "dalmelia" → "dalmelia.local" 로 광고

    private JmDNS jmdns;

    private boolean stopped;

    @PostConstruct
    public void start() {
        // 백그라운드 스레드에서 시작 (애플리케이션 기동을 막지 않도록)
        Thread t = new Thread(this::advertise, "mdns-advertise");
        // A daemon thread never keeps the JVM alive at shutdown.
        t.setDaemon(true);
        t.start();
    }

    private void advertise() {
        try {
            JmDNS created = JmDNS.create();
            // Checking stopped and storing the handle in one locked block means stop either finds
            // the handle and closes it, or has already set the flag that makes this thread close
            // it.
            synchronized (this) {
                if (stopped) {
                    created.close();
                    return;
                }
                jmdns = created;
            }
            // "_https._tcp.local." 서비스 타입으로 광고
            ServiceInfo info = ServiceInfo.create(
                    "_https._tcp.local.",
                    hostname,           // 서비스 인스턴스 이름
                    serverPort,         // 포트
                    "path=/,protocol=https"
            );
            jmdns.registerService(info);
            log.info("[mDNS] advertise 시작: https://{}.local:{}", hostname, serverPort);
        } catch (Exception e) {
            // Any failure, including in JmDNS.create, is only logged; nothing is advertised and
            // the application keeps running.
            log.warn("[mDNS] advertise 시작 실패 — IP 직접 접속은 여전히 가능합니다. 원인: {}", e.getMessage());
        }
    }

    @PreDestroy
    public synchronized void stop() {
        // Set before the null check so an advertise thread still starting up sees it.
        stopped = true;
        if (jmdns != null) {
            try {
                jmdns.close();
                log.info("[mDNS] 서비스 종료");
            } catch (IOException e) {
                log.warn("[mDNS] 종료 중 오류 (무시): {}", e.getMessage());
            }
        }
    }

    public String getHostname() { return hostname; }
}
