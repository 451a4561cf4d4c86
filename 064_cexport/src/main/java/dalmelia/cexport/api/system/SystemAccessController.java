/*
 * Serves the build version and tells staff how to reach this server on the local network.
 * accessUrl and resolveShortcutUrl both join a scheme (https when server.ssl.enabled is set), a
 * host and server.port. The host comes from detectHostname, detectLanIp or the configured mDNS
 * name. staffShortcut wraps the chosen URL in a Windows .url file, and host detection reruns on
 * every request.
 */
package dalmelia.cexport.api.system;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.info.BuildProperties;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 접속 안내용 엔드포인트.
 *
 * 사내망에서 직원용 접속 URL · 바로가기 파일을 내려주기 위해 LAN IP / mDNS 호스트명을 조회한다.
 */
@Slf4j
@RestController
@RequestMapping("/api/system")
@RequiredArgsConstructor
public class SystemAccessController {

    /**
     * ObjectProvider lets the controller start even when no BuildProperties bean exists.
     */
    private final ObjectProvider<BuildProperties> buildProperties;

    @GetMapping("/version")
    public ResponseEntity<Map<String, String>> version() {
        // getIfAvailable returns null when build info is absent, and the response then reports
        // "unknown".
        BuildProperties bp = buildProperties.getIfAvailable();
        return ResponseEntity.ok(Map.of("version", bp != null ? bp.getVersion() : "unknown"));
    }

    /** 사설 대역 (192.168 / 10 / 172.16~31) — 가상 어댑터 회피용 우선 매칭 */
    private static final Pattern PRIVATE_IP_PATTERN =
            Pattern.compile("^(192\\.168\\.|10\\.|172\\.(1[6-9]|2[0-9]|3[01])\\.).*");

    @Value("${server.port:8080}")
    private int serverPort;

    @Value("${app.mdns.enabled:false}")
    private boolean mdnsEnabled;

    @Value("${app.mdns.hostname:dalmelia}")
    private String mdnsHostname;

    @Value("${server.ssl.enabled:false}")
    private boolean sslEnabled;

    @GetMapping("/access-url")
    public AccessUrlResponse accessUrl() {
        String scheme = sslEnabled ? "https" : "http";
        String lanIp = detectLanIp();
        String accessUrl = lanIp != null ? scheme + "://" + lanIp + ":" + serverPort : null;
        String mdnsUrl = mdnsEnabled ? scheme + "://" + mdnsHostname + ".local:" + serverPort : null;
        String hostname = detectHostname();
        String hostnameUrl = hostname != null ? scheme + "://" + hostname + ":" + serverPort : null;
        return new AccessUrlResponse(lanIp, accessUrl, mdnsUrl, hostname, hostnameUrl, serverPort);
    }

    /**
     * Windows 인터넷 바로가기 파일 (.url) 동적 생성.
     *
     * 다운로드받아 바탕화면에 배치하면 더블클릭으로 접속.
     * 컴퓨터이름 기본 (LAN IP 가 유동적이어도 작동). prefer 로 IP / mDNS 선택 가능,
     * fallback 은 컴퓨터이름 → IP → localhost.
     */
    @GetMapping("/staff-shortcut")
    public ResponseEntity<byte[]> staffShortcut(
            @RequestParam(defaultValue = "hostname") String prefer) {
        String targetUrl = resolveShortcutUrl(prefer);
        // The INI-style .url content is written with CRLF line endings, followed by IconIndex=0.
        String content = "[InternetShortcut]\r\nURL=" + targetUrl + "\r\nIconIndex=0\r\n";
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        // The filename* form carries a percent-encoded UTF-8 value so non-ASCII characters survive
        // in the header.
        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType("application/internet-shortcut"))
                .header(HttpHeaders.CONTENT_DISPOSITION,
                        "attachment; filename*=UTF-8''Dalmelia%20%EC%A7%81%EC%9B%90%EC%9A%A9.url")
                .body(body);
    }

    private String resolveShortcutUrl(String prefer) {
        String scheme = sslEnabled ? "https" : "http";
        // 1순위 hostname (LAN 변경 견고)
        if ("hostname".equals(prefer)) {
            String hostname = detectHostname();
            if (hostname != null) return scheme + "://" + hostname + ":" + serverPort;
        }
        if ("ip".equals(prefer)) {
            String lanIp = detectLanIp();
            if (lanIp != null) return scheme + "://" + lanIp + ":" + serverPort;
        }
        // mdns is honoured only when enabled, because the name comes from configuration and is not
        // probed.
        if ("mdns".equals(prefer) && mdnsEnabled) {
            return scheme + "://" + mdnsHostname + ".local:" + serverPort;
        }
        String hostname = detectHostname();
        if (hostname != null) return scheme + "://" + hostname + ":" + serverPort;
        String lanIp = detectLanIp();
        if (lanIp != null) return scheme + "://" + lanIp + ":" + serverPort;
        return scheme + "://localhost:" + serverPort;
    }

    /**
     * Returns the first label of the machine name, or null when no name is found or it is
     * localhost; "pc01.lan" becomes "pc01", while "localhost.localdomain" gives null.
     */
    private String detectHostname() {
        // Windows: COMPUTERNAME env (대문자, 한글도 그대로)
        String name = System.getenv("COMPUTERNAME");
        // COMPUTERNAME is normally set only on Windows; elsewhere the JDK local host lookup
        // supplies the name.
        if (!StringUtils.hasText(name)) {
            // fallback: InetAddress
            try {
                name = InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                log.debug("[SystemAccess] 호스트명 조회 실패: {}", e.getMessage());
                return null;
            }
        }
        if (!StringUtils.hasText(name)) return null;
        name = name.trim();
        // .local / .lan 같은 도메인 suffix 제거
        int dot = name.indexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        if (name.isEmpty() || "localhost".equalsIgnoreCase(name)) return null;
        return name;
    }

    /**
     * Returns a private IPv4 address or null. It first asks which local address routes toward a
     * public host, then falls back to scanning interfaces.
     */
    private String detectLanIp() {
        // route 기반 감지: 외부로 라우팅되는 인터페이스 (가장 정확)
        try (DatagramSocket socket = new DatagramSocket()) {
            // Connecting a UDP socket sends no packet but fixes the route, so getLocalAddress
            // shows the outgoing interface. If this fails, or it yields a loopback, wildcard or
            // non-private address, the scan below runs.
            socket.connect(InetAddress.getByName("8.8.8.8"), 10002);
            InetAddress local = socket.getLocalAddress();
            if (local instanceof Inet4Address
                    && !local.isLoopbackAddress()
                    && !local.isAnyLocalAddress()) {
                String ip = local.getHostAddress();
                if (PRIVATE_IP_PATTERN.matcher(ip).matches()) return ip;
            }
        } catch (Exception e) {
            log.debug("[SystemAccess] route 기반 IP 조회 실패 — 인터페이스 스캔으로 폴백: {}", e.getMessage());
        }

        // fallback: 사설 대역 우선 매칭, 가상 어댑터 회피
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Loopback, down and virtual interfaces are skipped, both by the JDK flag and by
                // name through isVirtualAdapter; the first private IPv4 address in enumeration
                // order wins.
                if (ni.isLoopback() || !ni.isUp() || ni.isVirtual() || isVirtualAdapter(ni)) continue;
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!(addr instanceof Inet4Address)) continue;
                    String ip = addr.getHostAddress();
                    if (PRIVATE_IP_PATTERN.matcher(ip).matches()) return ip;
                }
            }
        } catch (SocketException e) {
            log.warn("[SystemAccess] LAN IP 조회 실패: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Joins the display name and the system name, lower-cases them and checks them against fixed
     * substrings, so "vEthernet (WSL)" matches. Any adapter whose name contains one of these words
     * is skipped, whatever its type.
     */
    private boolean isVirtualAdapter(NetworkInterface ni) {
        String name = (ni.getDisplayName() + " " + ni.getName()).toLowerCase();
        return name.contains("virtual")
                || name.contains("vethernet")
                || name.contains("hyper-v")
                || name.contains("vmware")
                || name.contains("virtualbox")
                || name.contains("vbox")
                || name.contains("wsl")
                || name.contains("docker")
                || name.contains("loopback")
                || name.contains("tap-")
                || name.contains("tunnel")
                || name.contains("vpn");
    }

    /**
     * JSON body of /access-url; each String field may be null.
     */
    public record AccessUrlResponse(
            String lanIp,
            String accessUrl,
            String mdnsUrl,
            String hostname,
            String hostnameUrl,
            int port) {}
}
