package dalmelia.cexport.global.update;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * 서버 사이드 업데이트 서비스.
 *
 * <p>매니페스트 URL을 폴링하여 새 버전 존재 여부를 판단하고,
 * 다운로드와 자기 재시작을 트리거한다.
 *
 * <p>사용 라이브러리:
 * <ul>
 *   <li>Java 11 {@link HttpClient} — 매니페스트 HTTP 다운로드</li>
 *   <li>Jackson {@link ObjectMapper} — JSON 파싱</li>
 * </ul>
 */
@Slf4j

@Service
@ConditionalOnProperty(name = "app.update.enabled", havingValue = "true")
public class UpdateService {

    private final UpdateProperties properties;
    private final ObjectMapper objectMapper;
    private final UpdateDownloader downloader;
    private final String currentVersion;
    private final HttpClient httpClient;

    /** 현재 업데이트 상태 (원자적 교체) */
    private final AtomicReference<UpdateStatus> status;

    /** 최근 확인한 매니페스트 (다운로드 시점까지 보존) */
    private final AtomicReference<UpdateManifest> latestManifest = new AtomicReference<>();

    /** 서버 종료 트리거용 컨텍스트 */
    private final ApplicationContext applicationContext;

    /** 서버 포트 (server.port, 기본 8080) */
    private final int serverPort;

    /**
     * 적용 진행 가드 — compareAndSet 단일 비트 플래그로 다운로드·재시작 직렬화.
     * true이면 이미 적용 진행 중 → 추가 호출 무시.
     */
    private final AtomicBoolean restarting = new AtomicBoolean(false);

    /**
     * @param properties 설정 (app.update.*)
     * @param objectMapper Spring 전역 ObjectMapper
     * @param downloader 업데이트 파일 다운로더
     * @param buildPropertiesProvider META-INF/build-info.properties (없을 수 있음)
     * @param applicationContext Spring 컨텍스트 (자기 재시작 시 종료 트리거용)
     * @param serverPort 서버 포트 (server.port, 기본 8080)
     */
    public UpdateService(
            UpdateProperties properties,
            ObjectMapper objectMapper,
            UpdateDownloader downloader,
            ObjectProvider<BuildProperties> buildPropertiesProvider,
            org.springframework.context.ApplicationContext applicationContext,
            @org.springframework.beans.factory.annotation.Value("${server.port:8080}") int serverPort) {

        this.properties = properties;
        this.objectMapper = objectMapper;
        this.downloader = downloader;
        this.applicationContext = applicationContext;
        this.serverPort = serverPort;

        BuildProperties bp = buildPropertiesProvider.getIfAvailable();
        // Without build-info the version is "unknown", which compareVersions reads as 0.
        this.currentVersion = bp != null ? bp.getVersion() : "unknown";

        // Connection timeout only; each manifest request adds its own 15 s overall timeout.
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .build();

        this.status = new AtomicReference<>(UpdateStatus.idle(currentVersion));

        log.info("[UpdateService] initialized — currentVersion={}, manifestUrl={}",
                currentVersion, properties.getManifestUrl());
    }

    // ─────────────────────────────────────────────────────────────────────
    // Public API
    // ─────────────────────────────────────────────────────────────────────

    /** 현재 업데이트 상태 반환 */
    public UpdateStatus getStatus() {
        return status.get();
    }

    /**
     * 다운로드 트리거.
     * 멱등성 보장 — 이미 DOWNLOADING 또는 READY 상태면 중복 호출 무시.
     * 최신 manifest가 없거나 업데이트 없음이면 즉시 반환.
     */
    public synchronized void triggerDownload() {
        UpdateStatus current = status.get();
        // 멱등성: 이미 진행 중이거나 완료된 경우 무시
        if (current.downloadState() == UpdateStatus.DownloadState.DOWNLOADING
                || current.downloadState() == UpdateStatus.DownloadState.READY) {
            log.debug("[UpdateService] 다운로드 트리거 무시 — 이미 {}", current.downloadState());
            return;
        }
        UpdateManifest manifest = latestManifest.get();
        if (manifest == null || !current.updateAvailable()) {
            log.debug("[UpdateService] 다운로드 트리거 무시 — 새 버전 없음");
            return;
        }
        // May be null when the manifest gives no size; progress then has no total.
        Long totalBytes = manifest.sizeBytes();
        // Set to DOWNLOADING inside the synchronized method before the async start, so a second
        // call returns at the check above.
        status.updateAndGet(prev -> new UpdateStatus(prev.currentVersion(), prev.latestVersion(),
                prev.updateAvailable(), prev.mandatory(), prev.releaseNotes(),
                UpdateStatus.DownloadState.DOWNLOADING, 0L, totalBytes, null));

        downloader.downloadAsync(manifest,
                bytes -> status.updateAndGet(prev -> new UpdateStatus(prev.currentVersion(), prev.latestVersion(),
                        prev.updateAvailable(), prev.mandatory(), prev.releaseNotes(),
                        UpdateStatus.DownloadState.DOWNLOADING, bytes, prev.totalBytes(), null)),
                path -> {
                    log.info("[UpdateService] 다운로드 완료 — 재시작 대기 (path={})", path);
                    // READY reports downloadedBytes equal to totalBytes, both null if the size was
                    // unknown.
                    status.updateAndGet(prev -> new UpdateStatus(prev.currentVersion(), prev.latestVersion(),
                            prev.updateAvailable(), prev.mandatory(), prev.releaseNotes(),
                            UpdateStatus.DownloadState.READY, prev.totalBytes(), prev.totalBytes(), null));
                },
                t -> status.updateAndGet(prev -> new UpdateStatus(prev.currentVersion(), prev.latestVersion(),
                        prev.updateAvailable(), prev.mandatory(), prev.releaseNotes(),
                        UpdateStatus.DownloadState.FAILED, prev.downloadedBytes(), prev.totalBytes(), t.getMessage()))
        );
    }

    /**
     * 최신 매니페스트를 가져와 상태를 갱신한다.
     *
     * @return 매니페스트를 가져왔으면 파싱된 매니페스트, URL 미설정 또는 실패 시 Optional.empty()
     */
    public Optional<UpdateManifest> checkForUpdate() {
        String url = properties.getManifestUrl();
        if (url == null || url.isBlank()) {
            log.debug("[UpdateService] manifest-url 미설정 — 체크 스킵");
            return Optional.empty();
        }

        try {
            UpdateManifest manifest = fetchManifest(url);
            updateStatus(manifest);
            return Optional.of(manifest);
        } catch (Exception e) {
            log.warn("[UpdateService] 업데이트 체크 실패: {}", e.getMessage());
            // Version fields, updateAvailable, the download state and byte counts stay as before;
            // only the error is set.
            status.updateAndGet(prev -> new UpdateStatus(
                    prev.currentVersion(), prev.latestVersion(), prev.updateAvailable(),
                    prev.mandatory(), prev.releaseNotes(), prev.downloadState(),
                    prev.downloadedBytes(), prev.totalBytes(), "체크 실패: " + e.getMessage()));
            return Optional.empty();
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Scheduled auto-check
    // ─────────────────────────────────────────────────────────────────────

    /**
     * 설정된 주기로 자동 체크.
     * 기본 1시간 ({@code app.update.check-interval-seconds}).
     * 최초 실행은 5초 후.
     */
    @Scheduled(
            initialDelay = 5_000,
            fixedDelayString = "#{${app.update.check-interval-seconds:3600} * 1000}"
    )
    void scheduledCheck() {
        // The delay counts from the end of the previous check; the default 3600 s becomes
        // 3,600,000 ms.
        checkForUpdate();
    }

    // ─────────────────────────────────────────────────────────────────────
    // Auto-apply scheduling + on-boot catch-up
    // ─────────────────────────────────────────────────────────────────────

    /**
     * 자동 적용 정기 스케줄 — 기본 매일 00:00.
     * cron 표현식: {@code app.update.auto-apply.cron}.
     * {@code app.update.auto-apply.enabled=false} 이면 무시.
     */
    @Scheduled(cron = "${app.update.auto-apply.cron:0 0 0 * * *}")
    void scheduledAutoApply() {
        // The cron always fires; the enabled flag is read on each run, so it can change without
        // rescheduling.
        if (!properties.getAutoApply().isEnabled()) return;
        log.info("[Update] 자정 자동 적용 스케줄 — 업데이트 확인");
        checkAndAutoApply();
    }

    /**
     * 부팅 따라잡기 — 기동 완료 후 15초 지연.
     * 오프라인 중 놓친 업데이트를 부팅 직후 확인·적용한다.
     */
    @EventListener(ApplicationReadyEvent.class)
    void onBootCatchUp() {
        if (!properties.getAutoApply().isEnabled()) return;

        // Runs on its own daemon thread so the 15 s wait does not block the ready event. An
        // interrupt skips the check.
        var t = new Thread(() -> {
            try { Thread.sleep(15_000); } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            log.info("[Update] 부팅 따라잡기 — 놓친 업데이트 확인");
            checkAndAutoApply();
        }, "update-catchup");
        t.setDaemon(true);
        t.start();
    }

    /**
     * 업데이트 확인 후 available 이면 다운로드.
     * 이미 적용 진행 중이면 doDownload 내부에서 무시된다.
     */
    private void checkAndAutoApply() {
        checkForUpdate();
        // Reads the status that checkForUpdate left. A failed check keeps the previous
        // updateAvailable, so an update found earlier still gets downloaded.
        if (status.get().updateAvailable()) {
            // Auto-apply never restarts the server; the new version applies on the next launch.
            downloadAndRestart();
        } else {
            log.debug("[Update] 최신 버전 — 자동 적용 불필요");
        }
    }

    /**
     * 새 버전 다운로드 후 적용. 서버를 재시작하지 않으며,
     * 다음에 앱을 다시 실행하면 새 버전이 적용된다.
     */
    public void downloadAndRestart() {
        // 재시작하지 않는다 — 다음 실행 때 자동 적용.
        doDownload(false);
    }

    /**
     * 다운로드 후 서버 자기 재시작.
     *
     * <p>이미 다운로드가 끝나 READY 상태면 다운로드를 건너뛰고 곧장 재시작한다.
     * READY가 아니면 다운로드 완료 후 재시작한다.
     */
    public void downloadAndSelfRestart() {
        // READY skips the manifest check and the restarting guard and restarts with the file
        // already downloaded.
        if (status.get().downloadState() == UpdateStatus.DownloadState.READY) {
            trySelfRestart();
            return;
        }
        doDownload(true);
    }

    /** 다운로드 본체. selfRestart=true 면 완료 후 자기 재시작, false 면 다음 실행 때 자동 적용. */
    private synchronized void doDownload(boolean selfRestart) {
        UpdateManifest manifest = latestManifest.get();
        if (manifest == null || !status.get().updateAvailable()) {
            log.debug("[Update] 적용할 새 버전 없음");
            return;
        }
        if (status.get().downloadState() == UpdateStatus.DownloadState.DOWNLOADING) {
            log.debug("[Update] 이미 다운로드 진행 중 — 무시");
            return;
        }
        // Only one doDownload runs at a time. The flag is cleared only in the completion and
        // failure callbacks. triggerDownload does not read this flag; it relies on its
        // synchronized DOWNLOADING/READY check instead.
        if (!restarting.compareAndSet(false, true)) {
            log.debug("[Update] 이미 적용 진행 중 — 무시");
            return;
        }

        log.info("[Update] 자동 적용 시작 — {} → {} (자기재시작={})",
                currentVersion, manifest.latest(), selfRestart);

        Long totalBytes = manifest.sizeBytes();
        status.updateAndGet(prev -> new UpdateStatus(prev.currentVersion(), prev.latestVersion(),
                prev.updateAvailable(), prev.mandatory(), prev.releaseNotes(),
                UpdateStatus.DownloadState.DOWNLOADING, 0L, totalBytes, null));

        downloader.downloadAsync(manifest,
                bytes -> status.updateAndGet(prev -> new UpdateStatus(prev.currentVersion(), prev.latestVersion(),
                        prev.updateAvailable(), prev.mandatory(), prev.releaseNotes(),
                        UpdateStatus.DownloadState.DOWNLOADING, bytes, prev.totalBytes(), null)),
                path -> {
                    // Cleared before the status turns READY and before any restart, so a later
                    // call can start a new apply.
                    restarting.set(false);   // 적용 완료 — compareAndSet 재시도 가능하도록 해제
                    status.updateAndGet(prev -> new UpdateStatus(prev.currentVersion(), prev.latestVersion(),
                            prev.updateAvailable(), prev.mandatory(), prev.releaseNotes(),
                            UpdateStatus.DownloadState.READY, prev.totalBytes(), prev.totalBytes(), null));
                    if (selfRestart) {
                        log.info("[Update] 다운로드 완료 — 자기 재시작 시도");
                        trySelfRestart();
                    } else {
                        log.info("[Update] 다운로드 완료 — 다음에 앱을 다시 켜면 자동 적용됩니다 (서버 강제 재시작 안 함)");
                    }
                },
                t -> {
                    restarting.set(false);   // 적용 실패 — 재시도 허용
                    log.warn("[Update] 다운로드 실패 — 적용 취소: {}", t.getMessage());
                    status.updateAndGet(prev -> new UpdateStatus(prev.currentVersion(), prev.latestVersion(),
                            prev.updateAvailable(), prev.mandatory(), prev.releaseNotes(),
                            UpdateStatus.DownloadState.FAILED, prev.downloadedBytes(), prev.totalBytes(), t.getMessage()));
                });
    }

    /**
     * 서버 재시작 호출.
     *
     * <p>순서:
     * <ol>
     *   <li>DALMELIA_NO_BROWSER=1 환경변수를 설정해 작업 디렉토리의 restart-helper.bat 실행</li>
     *   <li>watchdog 스레드: 6초 후에도 JVM 살아있으면 Runtime.halt(0) 강제 종료</li>
     *   <li>Spring 정상 종료 스레드: 1.2초 대기 후 SpringApplication.exit() → System.exit(code)</li>
     * </ol>
     *
     * <p>정상 종료 실패(예외) 시 종료 스레드가 Runtime.halt(0) 호출 → 즉시 종료.
     *
     * <p>restart-helper.bat이 없거나 비-Windows 환경이면 로그 남기고 false 반환.
     *
     * @return 재시작 시도했으면 true, 조건 미충족 또는 실패 시 false
     */
    public boolean restartApp() {
        // True means the helper and shutdown threads were started, not that the new process came
        // up.
        return trySelfRestart();
    }

    /**
     * 자기 재시작 실제 구현.
     *
     * <p>Windows(.bat 존재)가 아니면 로그 후 false 반환 → 다음 실행 시 자동 적용.
     *
     * @return 재시작을 개시하면 true, 조건 미충족이면 false
     */
    private boolean trySelfRestart() {
        try {
            // A missing os.name becomes "", which is treated as non-Windows.
            String os = System.getProperty("os.name", "").toLowerCase();
            Path dir = Paths.get(System.getProperty("user.dir"));
            Path helper = dir.resolve("restart-helper.bat");
            if (!os.contains("win") || !Files.exists(helper)) {
                // 비-Windows 또는 helper 없음 → 자기재시작 스킵 (다음 실행 때 적용)
                log.info("[Update] 자기 재시작 미지원(비-Windows 또는 helper 없음) — 다음 실행 시 적용됩니다.");
                return false;
            }

            // restart-hidden.vbs로 보이지 않는 창에서 실행, 실패 시 최소화 창으로 폴백
            launchRestartHelper(dir, helper);

            // watchdog: 6초 후에도 JVM이 살아있으면 강제 종료 → 포트 해제
            Thread watchdog = new Thread(() -> {
                // The watchdog's 6 s timer starts about when the restarter's 1.2 s timer does, so
                // Spring gets roughly 4.8 s to shut down before halt(0). Halt skips shutdown
                // hooks, and an interrupt does not cancel it.
                try { Thread.sleep(6_000); } catch (InterruptedException ignored) {}
                log.warn("[Update] 정상 종료 지연 — 강제 종료(halt)로 포트 해제");
                Runtime.getRuntime().halt(0);
            }, "dalmelia-restart-watchdog");
            watchdog.setDaemon(true);
            watchdog.start();

            // 종료 스레드: 1.2초 대기 → SpringApplication.exit → System.exit(code)
            // 예외 경로: Runtime.halt(0) → 즉시 종료.
            Thread restarter = new Thread(() -> {
                try { Thread.sleep(1_200); } catch (InterruptedException ignored) {}
                try {
                    int code = SpringApplication.exit(applicationContext, (ExitCodeGenerator) () -> 0);
                    System.exit(code);
                } catch (Throwable t) {
                    log.warn("[Update] 정상 종료 실패 — 강제 종료: {}", t.toString());
                    Runtime.getRuntime().halt(0);
                }
            }, "dalmelia-self-restart");
            // Non-daemon, so the JVM keeps running until this thread has called exit or halt, even
            // if no other non-daemon thread remains.
            restarter.setDaemon(false);
            restarter.start();
            return true;
        } catch (Exception e) {
            // Reached when launching the helper throws; no shutdown thread has been started yet.
            log.warn("[Update] 자기 재시작 실패 — 다음 실행 시 적용: {}", e.getMessage());
            return false;
        }
    }

    /**
     * restart-helper 기동. 가능하면 {@code restart-hidden.vbs}(보이지 않는 창)로
     * 실행하고, wscript/vbs 자체가 실패하면
     * {@code cmd /c start /min}(최소화 창)으로 폴백한다.
     */
    private void launchRestartHelper(Path dir, Path helper) throws IOException {
        Path vbs = ensureHiddenRunner(dir);
        if (vbs != null) {
            try {
                ProcessBuilder pb = new ProcessBuilder(
                        "wscript", "//B", "//Nologo", vbs.toString(),
                        String.valueOf(serverPort)).directory(dir.toFile());
                // Set only in the child process environment, which the helper inherits.
                pb.environment().put("DALMELIA_NO_BROWSER", "1");
                pb.start();
                // Success here means wscript was launched, not that the script ran; the cmd
                // fallback is used only if launching throws.
                return;
            } catch (Exception e) {
                log.warn("[Update] 숨김 실행(wscript) 실패 — 최소화 창으로 폴백: {}", e.getMessage());
            }
        }
        // The empty "" is the window title for start; without it the quoted helper path would be
        // taken as the title. The server port is passed to the helper as its argument.
        ProcessBuilder pb = new ProcessBuilder("cmd", "/c", "start", "", "/min", helper.toString(), String.valueOf(serverPort))
                .directory(dir.toFile());
        pb.environment().put("DALMELIA_NO_BROWSER", "1");
        pb.start();
    }

    /**
     * 리소스의 {@code restart-hidden.vbs}를 작업 디렉토리로 추출/갱신한다.
     *
     * @return 성공 시 vbs Path, 리소스 누락/IO 실패 시 null (호출 측이 cmd 폴백 사용)
     */
    private Path ensureHiddenRunner(Path dir) {
        try {
            Path vbs = dir.resolve("restart-hidden.vbs");
            try (InputStream is = getClass().getResourceAsStream("/onprem/restart-hidden.vbs")) {
                if (is == null) return null;   // 리소스 없음 → cmd 폴백
                // Overwrites any existing copy each time, so the file on disk matches the bundled
                // resource.
                Files.copy(is, vbs, StandardCopyOption.REPLACE_EXISTING);
            }
            return vbs;
        } catch (Exception e) {
            log.warn("[Update] 숨김 실행 스크립트 준비 실패 — 콘솔 창 방식 사용: {}", e.getMessage());
            return null;
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Internal
    // ─────────────────────────────────────────────────────────────────────

    private UpdateManifest fetchManifest(String url) throws IOException, InterruptedException {
        // file: 스킴은 HttpClient 가 지원하지 않으므로 별도 처리
        if (url.startsWith("file:")) {
            // HttpClient handles only http and https. This path sends no license header and has no
            // status check; its only timeouts are the stream defaults.
            try (InputStream is = new java.net.URL(url).openStream()) {
                return objectMapper.readValue(is, UpdateManifest.class);
            }
        }

        var builder = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(15))
                .header("Accept", "application/json")
                .GET();

        // 라이선스 키가 설정되어 있으면 헤더에 첨부
        String key = properties.getLicenseKey();
        if (key != null && !key.isBlank()) {
            builder.header("X-License-Key", key);
        }

        HttpRequest request = builder.build();
        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

        // Only 2xx bodies are parsed. The client keeps HttpClient's default of not following
        // redirects, so a 3xx also throws.
        if (response.statusCode() >= 200 && response.statusCode() < 300) {
            return objectMapper.readValue(response.body(), UpdateManifest.class);
        }
        throw new IOException("manifest fetch returned " + response.statusCode());
    }

    private void updateStatus(UpdateManifest manifest) {
        // Stored even when not newer; both download paths also require updateAvailable before
        // using it.
        latestManifest.set(manifest);
        // Only a strictly newer manifest version counts. For example, current "unknown" parses as
        // 0, so "1.0.0" is newer. "2.1.0-rc.1" against "2.1.0" compares equal, so it is not newer.
        boolean available = compareVersions(currentVersion, manifest.latest()) < 0;
        // Download state, byte counts and the error are carried over from the current status, so a
        // re-check does not reset progress but does clear the error.
        status.updateAndGet(prev -> new UpdateStatus(
                currentVersion,
                manifest.latest(),
                available,
                manifest.mandatory(),
                manifest.releaseNotes() == null ? java.util.List.of() : manifest.releaseNotes(),
                prev.downloadState(),
                prev.downloadedBytes(),
                prev.totalBytes(),
                null
        ));
        if (available) {
            log.info("[UpdateService] 새 버전 발견: {} → {} (mandatory={})",
                    currentVersion, manifest.latest(), manifest.mandatory());
        } else {
            log.debug("[UpdateService] 최신 버전 사용 중: {}", currentVersion);
        }
    }

    /**
     * Semver-ish 비교. "2.0.0" < "2.1.0" → -1.
     * pre-release suffix(-rc.1 등)는 제거 후 비교하며, 숫자가 아닌 구간은 0으로 본다.
     * package-private.
     */
    static int compareVersions(String a, String b) {
        // Null is treated as "0". Missing trailing parts count as 0, so "2.1" equals "2.1.0".
        // Non-numeric or out-of-int-range parts also count as 0.
        if (a == null) a = "0";
        if (b == null) b = "0";

        // suffix 제거 후 수치 비교
        String[] aParts = stripSuffix(a).split("\\.");
        String[] bParts = stripSuffix(b).split("\\.");

        int len = Math.max(aParts.length, bParts.length);
        for (int i = 0; i < len; i++) {
            int aNum = i < aParts.length ? safeParseInt(aParts[i]) : 0;
            int bNum = i < bParts.length ? safeParseInt(bParts[i]) : 0;
            if (aNum != bNum) return Integer.compare(aNum, bNum);
        }
        return 0;
    }

    private static String stripSuffix(String v) {
        // Cuts at the first dash, so "1.2.3-beta-2" becomes "1.2.3".
        int dash = v.indexOf('-');
        return dash >= 0 ? v.substring(0, dash) : v;
    }

    private static int safeParseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // For example, "x" in "1.x" compares as 0.
            return 0;
        }
    }
}
