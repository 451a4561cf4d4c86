package dalmelia.cexport.global.license;

import dalmelia.cexport.global.relay.RelayProperties;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Properties;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 라이선스 상태를 라이선스 서버에 주기적으로 물어보고,
 * 로그인을 막을지 결정한다.
 *
 * 상태 기록 정책:
 *  - 차단 상태(REVOKED/PAYMENT_REQUIRED/UNVERIFIED)는 디스크에 저장해 재시작해도 유지한다.
 *  - "마지막으로 서버와 통신된 시각"도 저장한다. 서버가 200/401 로 응답할 때만 갱신하며,
 *    네트워크 실패/유예 통과 중에는 갱신하지 않는다.
 *
 * 파일 유실 방어:
 *  - 파일 삭제/미생성이어도 첫 점검 시 lastContactAt 을 now 로 시드하고 파일을 재생성한다
 *    (유예 카운트다운 시작).
 *  - 파일에 차단 흔적이 남았어도 실제 서버에서 정상 확인되면 다음 점검 주기에 자동 해제되고,
 *    파일을 최신 상태로 다시 쓴다.
 *
 * 일시 장애 유예:
 *  - 서버 확인이 불가(네트워크/그 외 상태 코드)한 경우, 마지막 연락 후 app.license-guard.grace-days일
 *    미만이면 통과시킨다. grace-days일 이상이면 UNVERIFIED 로 잠근다(정상 확인 시 즉시 해제).
 *  - 명시적 차단 신호(REVOKED: 401 code=REVOKED, PAYMENT_REQUIRED: paymentRequired=true)는
 *    유예 없이 즉시 잠근다. 명시적 유효 신호(200 OK)는 어떤 상태에서도 즉시 해제한다.
 *
 * grace-days 를 0 이하로 두면 확인 불가 시 상태를 바꾸지 않는다.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class LicenseGuard {

    /** 현재 잠금 상태. */
    public enum Lock { NONE, REVOKED, UNVERIFIED, PAYMENT_REQUIRED }

    private static final String CODE_REVOKED = "REVOKED";
    /** code 가 비어 있을 때에만 결합해 쓰는 차단 사유 문구. */
    private static final String LEGACY_REVOKED_REASON = "차단된 키";
    /** 즉시 확인 요청 사이의 최소 간격. */
    private static final Duration MANUAL_RECHECK_MIN_INTERVAL = Duration.ofSeconds(10);

    private static final String PROP_LOCK = "lock";
    private static final String PROP_LOCKED_AT = "lockedAt";
    private static final String PROP_LAST_CONTACT_AT = "lastContactAt";

    private final RelayProperties relayProperties;
    private final ObjectMapper objectMapper;

    private final HttpClient httpClient =
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /** 잠금 상태 보존 파일 경로(상대 경로는 워킹 디렉터리 기준). */
    @Value("${app.license-guard.state-file:./data/license-guard.properties}")
    private String stateFilePath;

    /** 서버 확인 실패가 지속될 때 로그인을 막기까지의 유예 일수(마지막 연락 기준). */
    @Value("${app.license-guard.grace-days:14}")
    private int graceDays;

    /**
     * These fields are read and written from the scheduler thread, the HttpClient callback thread
     * and recheckNow callers. Only recheckNow is synchronized.
     */
    private volatile Lock lock = Lock.NONE;
    /** 서버와 통신이 확인된 마지막 시각. 유예 카운트다운 기준점. */
    private volatile Instant lastContactAt;
    /** 디스크 파일이 현재 lock/lastContactAt 상태를 반영하고 있는지. false면 상태가 바뀐 뒤 아직 못 썼다는 뜻 → 다음 잠금/해제 판정 때 다시 쓴다. */
    private volatile boolean persisted;
    /** 마지막 즉시 확인 시각. */
    private volatile Instant lastManualCheckAt;

    /** 디스크에서 잠금 상태와 마지막 연락 시각을 복원한다. */
    @PostConstruct
    void restore() {
        Path file = stateFile();
        if (!Files.exists(file)) return;
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            props.load(in);
            // An unknown or blank lock value restores as NONE.
            lock = parseLock(props.getProperty(PROP_LOCK));
            // A missing or unparsable timestamp restores as null, and check() seeds it later.
            lastContactAt = parseInstant(props.getProperty(PROP_LAST_CONTACT_AT));
            // The disk already matches memory, so lockAs and unlock need not rewrite until
            // something changes.
            persisted = true;
            if (lock != Lock.NONE) {
                log.warn("[LicenseGuard] 잠금 상태로 기동({}) — 로그인이 막혀 있습니다. 잠금 시각={}",
                        lock, props.getProperty(PROP_LOCKED_AT, "(기록 없음)"));
            }
        } catch (Exception e) {
            log.warn("[LicenseGuard] 상태 파일 읽기 실패 — 잠금 해제 상태로 시작합니다: {}", e.toString());
            lock = Lock.NONE;
            lastContactAt = null;
        }
    }

    /** 현재 잠금 상태. */
    public Lock lockState() {
        return lock;
    }

    /**
     * 기동 후 initialDelay 뒤 첫 점검, 이후 fixedDelay 주기로 점검.
     * 서버 주소나 라이선스 키가 설정되지 않았으면 아무것도 하지 않는다.
     */
    @Scheduled(initialDelayString = "${app.license-guard.initial-delay-ms:40000}",
               fixedDelayString = "${app.license-guard.interval-ms:3600000}")
    public void check() {
        String baseUrl = relayProperties.getLicenseServerUrl();
        String licenseKey = relayProperties.getLicenseKey();
        if (baseUrl == null || baseUrl.isBlank() || licenseKey == null || licenseKey.isBlank()) {
            return;
        }

        // 기준 시각이 아직 없다면(최초 기동 또는 파일 삭제), 이제부터 유예 카운트를
        // 시작한다 — 응답 성공/실패와 무관하게 now 로 시드하고 즉시 파일에 기록한다.
        if (lastContactAt == null) {
            lastContactAt = Instant.now();
            persist();
        }

        // 비동기 전송 + 응답/예외를 콜백으로 받기만 한다.
        try {
            HttpRequest request = validateRequest(baseUrl, licenseKey, Duration.ofSeconds(15));
            // check() returns at once, and apply runs later on the client's thread. It can overlap
            // with a recheckNow call.
            httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(this::apply)
                    .exceptionally(ex -> {
                        log.warn("[LicenseGuard] 점검 실패: {}", ex.getMessage());
                        applyUnreachable();
                        return null;
                    });
        } catch (Exception e) {
            log.warn("[LicenseGuard] 점검 요청 생성 실패: {}", e.getMessage());
            applyUnreachable();
        }
    }

    /**
     * 다음 점검 주기를 기다리지 않고 지금 즉시 서버에 유효성을 다시 물어본다.
     *
     * - 응답은 자동 점검과 같은 apply() 로 처리한다.
     * - 짧은 간격(MANUAL_RECHECK_MIN_INTERVAL) 안에 다시 호출되면 기존 상태를 즉시 반환한다.
     * - 동기 호출이지만 짧은 타임아웃(8초)만 쓴다. 전송 오류는 로그만 남기고 상태를 바꾸지 않는다.
     */
    public synchronized Lock recheckNow() {
        String baseUrl = relayProperties.getLicenseServerUrl();
        String licenseKey = relayProperties.getLicenseKey();
        if (baseUrl == null || baseUrl.isBlank() || licenseKey == null || licenseKey.isBlank()) {
            return lock;
        }

        Instant now = Instant.now();
        // Calls within 10 seconds return the cached lock without a request. With calls at 0s, 5s
        // and 12s, the 5s call is cached and the 12s call sends.
        if (lastManualCheckAt != null
                && Duration.between(lastManualCheckAt, now).compareTo(MANUAL_RECHECK_MIN_INTERVAL) < 0) {
            return lock;
        }
        // The timestamp is set before sending, so failed attempts also start the 10-second window.
        lastManualCheckAt = now;

        try {
            HttpRequest request = validateRequest(baseUrl, licenseKey, Duration.ofSeconds(8));
            apply(httpClient.send(request, HttpResponse.BodyHandlers.ofString()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.warn("[LicenseGuard] 즉시 확인 중단");
        } catch (Exception e) {
            log.warn("[LicenseGuard] 즉시 확인 실패: {}", e.getMessage());
        }
        return lock;
    }

    private HttpRequest validateRequest(String baseUrl, String licenseKey, Duration timeout)
            throws java.io.IOException {
        String bodyJson = objectMapper.writeValueAsString(Map.of("licenseKey", licenseKey));
        return HttpRequest.newBuilder(URI.create(trimSlash(baseUrl) + "/api/license/validate"))
                .timeout(timeout)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(bodyJson))
                .build();
    }

    /**
     * 서버 응답을 해석해 상태 유지/해제/차단을 결정한다.
     * - 200 OK: paymentRequired=true 면 PAYMENT_REQUIRED 잠금(즉시), 아니면 해제.
     * - 401 code=REVOKED(또는 code 없이 차단 사유 문구): 즉시 REVOKED 잠금.
     * - 401 그 외: 잠그지 않음(서버와 통신된 것으로 간주).
     * - 그 외 상태: 확인 불가로 보고 유예 판단.
     */
    private void apply(HttpResponse<String> response) {
        try {
            int status = response.statusCode();
            if (status == 200) {
                // The contact time is refreshed before parsing. A 200 with an unreadable body then
                // falls to applyUnreachable with almost no offline time, so it passes.
                contacted();
                JsonNode body = objectMapper.readTree(response.body());
                // paymentRequired 는 최상위 boolean. 키가 없으면 false 로 본다.
                if (body.path("paymentRequired").asBoolean(false)) {
                    lockAs(Lock.PAYMENT_REQUIRED);
                } else {
                    unlock();
                }
                return;
            }
            if (status == 401) {
                // For 401 the body is parsed before contacted(). An unreadable 401 body therefore
                // does not refresh lastContactAt.
                JsonNode body = objectMapper.readTree(response.body());
                String code = body.path("code").asText("");
                String reason = body.path("reason").asText("");
                contacted();
                boolean revoked = CODE_REVOKED.equals(code)
                        || (code.isBlank() && LEGACY_REVOKED_REASON.equals(reason));
                if (revoked) {
                    lockAs(Lock.REVOKED);
                } else {
                    // 401 이지만 차단이 아닌 사유: 경고만 남기고 잠그지 않는다.
                    log.warn("[LicenseGuard] 라이선스가 유효하지 않습니다(잠금 대상 아님) code={} reason={}",
                            code, reason);
                    // A non-revoking 401 clears every lock, REVOKED included.
                    unlock();
                }
                return;
            }
            // 그 외 상태: 일시 장애로 간주 → 유예 판단
            log.warn("[LicenseGuard] 점검 응답 이상 — status={}", status);
            applyUnreachable();
        } catch (Exception e) {
            log.warn("[LicenseGuard] 점검 응답 해석 실패: {}", e.toString());
            applyUnreachable();
        }
    }

    /**
     * 네트워크/응답 불가 등 라이선스를 명시적으로 판정하지 못한 경우.
     * 이미 REVOKED 이거나 grace-days 가 0 이하면 상태를 바꾸지 않는다. 그 외에는 마지막 연락(lastContactAt) 이후
     * 경과 일수가 grace-days 미만이면 상태를 바꾸지 않고(통과), 이상이면 UNVERIFIED 로 잠근다.
     */
    private void applyUnreachable() {
        // Unreachability never overrides REVOKED. PAYMENT_REQUIRED can still become UNVERIFIED
        // once grace runs out.
        if (lock == Lock.REVOKED || graceDays <= 0) {
            return;
        }

        Instant since = lastContactAt;
        if (since == null) {
            // 기준 시각이 없으면 차단으로 판정하지 않는다.
            return;
        }

        Duration offline = Duration.between(since, Instant.now());
        // toDays truncates. With 14 grace days, 13 days 23 hours counts as 13 and passes.
        if (offline.toDays() >= graceDays) {
            if (lock != Lock.UNVERIFIED) {
                log.warn("[LicenseGuard] 라이선스 서버와 {}일째 연락이 닿지 않아 로그인을 막습니다(유예 {}일).",
                        offline.toDays(), graceDays);
            }
            // This runs even when already UNVERIFIED, so a state that failed to write is retried
            // through the persisted flag.
            lockAs(Lock.UNVERIFIED);
        } else {
            log.warn("[LicenseGuard] 라이선스 확인 실패 — 유예 {}일 중 {}일 경과 (아직 통과)",
                    graceDays, offline.toDays());
        }
    }

    /** 서버와 통신 확인됨 → 마지막 연락 시각 갱신하고 파일을 다시 써야 하는 상태로 표시. */
    private void contacted() {
        lastContactAt = Instant.now();
        // Clearing persisted makes the next lockAs or unlock write the new contact time, even if
        // the lock is unchanged.
        persisted = false;
    }

    /**
     * 상태를 잠금으로 설정. 같은 잠금이어도 현재 상태가 아직 파일에 기록되지 않았으면
     * (persisted=false) 기록만 보강한다(로그는 바뀔 때만).
     */
    private void lockAs(Lock next) {
        boolean changed = lock != next;
        lock = next;
        if (changed || !persisted) {
            persist();
        }
        if (changed && next == Lock.REVOKED) {
            log.warn("[LicenseGuard] 라이선스가 차단되었습니다 — 이후 로그인이 막힙니다.");
        }
        if (changed && next == Lock.PAYMENT_REQUIRED) {
            log.warn("[LicenseGuard] 이용료 미결제로 로그인을 막습니다 — 홈페이지에서 카드를 등록하면 풀립니다.");
        }
    }

    /**
     * 잠금 해제. 이미 해제 상태여도 현재 상태가 아직 파일에 기록되지 않았으면
     * 한 번 기록해 lastContactAt 기준점이 남게 한다.
     */
    private void unlock() {
        boolean changed = lock != Lock.NONE;
        lock = Lock.NONE;
        if (changed || !persisted) {
            persist();
        }
        if (changed) {
            log.info("[LicenseGuard] 라이선스가 정상으로 확인되어 잠금을 풀었습니다.");
        }
    }

    /** 상태+마지막 연락 시각을 파일에 저장. 실패해도 in-memory 상태는 유지된다. */
    private void persist() {
        Path file = stateFile();
        Properties props = new Properties();
        props.setProperty(PROP_LOCK, lock.name());
        // lockedAt records the write time, so it moves forward every time a locked state is
        // rewritten.
        props.setProperty(PROP_LOCKED_AT, lock == Lock.NONE ? "" : Instant.now().toString());
        props.setProperty(PROP_LAST_CONTACT_AT,
                lastContactAt != null ? lastContactAt.toString() : "");
        try {
            Path parent = file.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // 임시 파일에 쓴 뒤 교체해, 쓰는 도중 실패해도 기존 상태 파일이 온전히 남게 한다.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            try (OutputStream out = Files.newOutputStream(tmp)) {
                props.store(out, "example-export license guard state");
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            persisted = true;
        } catch (IOException e) {
            // Leaving persisted false makes the next lock or unlock decision retry the write.
            persisted = false; // 상태는 변했는데 디스크엔 못 썼다.
            log.warn("[LicenseGuard] 상태 파일 저장 실패: {}", e.getMessage());
        }
    }

    private Lock parseLock(String raw) {
        if (raw == null || raw.isBlank()) return Lock.NONE;
        try {
            // valueOf is case-sensitive, so "revoked" restores as NONE.
            return Lock.valueOf(raw.trim());
        } catch (IllegalArgumentException e) {
            return Lock.NONE;
        }
    }

    private Instant parseInstant(String raw) {
        if (raw == null || raw.isBlank()) return null;
        try {
            return Instant.parse(raw.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private Path stateFile() {
        // A relative path is resolved against the working directory on every call.
        return Paths.get(stateFilePath).toAbsolutePath().normalize();
    }

    private String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
