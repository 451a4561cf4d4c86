/*
 * Cleans up after a jar swap: once the application is ready, it checks the configured staging
 * directory for app.jar.pending and, only if that file exists, schedules one task 30 seconds later
 * that deletes app.jar.pending and app.jar.previous. Both steps build their paths through
 * stagingFile, so they always look in the same directory.
 */
package dalmelia.cexport.global.update;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * 부팅 후 안정화 확정기 — swap 직후 {@code app.jar.pending} 감지 시
 * STABILITY_DELAY_SECONDS(30초) 후 {@code .pending} + {@code .previous} 정리.
 */
@Slf4j
@RequiredArgsConstructor
@Component
@ConditionalOnProperty(name = "app.update.enabled", havingValue = "true")
public class UpdateVerifier {

    private static final long STABILITY_DELAY_SECONDS = 30L;

    private final UpdateProperties properties;

    /**
     * The thread is a daemon, so a pending cleanup does not keep the JVM alive; if the process
     * exits within the 30 seconds, both files stay on disk.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        var t = new Thread(r, "update-verifier");
        t.setDaemon(true);
        return t;
    });

    /**
     * 스테이징 디렉토리에 .pending 파일이 존재하면 30초 후 안정성 확정.
     * .pending이 없으면 아무것도 안 함.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void onApplicationReady() {
        Path pending = stagingFile("app.jar.pending");
        // Only the pending file decides whether cleanup runs; a lone app.jar.previous is left
        // alone.
        if (!Files.exists(pending)) {
            return;
        }

        log.info("[UpdateVerifier] swap 직후 부팅 감지 — {}초 후 안정화 확정 예정",
                STABILITY_DELAY_SECONDS);

        scheduler.schedule(this::markVerified, STABILITY_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * 안정성 확정 — .pending과 .previous(롤백 백업)를 삭제.
     */
    private void markVerified() {
        Path pending  = stagingFile("app.jar.pending");
        Path previous = stagingFile("app.jar.previous");
        try {
            // deleteIfExists returns false for a missing file, so absent files are not errors; if
            // deleting pending throws, previous is not attempted.
            boolean pendingDeleted  = Files.deleteIfExists(pending);
            boolean previousDeleted = Files.deleteIfExists(previous);
            if (pendingDeleted || previousDeleted) {
                log.info("[UpdateVerifier] 새 버전 안정화 확정 — pending={} previous={} 정리",
                        pendingDeleted, previousDeleted);
            }
        } catch (IOException e) {
            log.warn("[UpdateVerifier] 정리 중 오류 (무시): {}", e.getMessage());
        }
    }

    private Path stagingFile(String name) {
        // A relative staging dir is resolved against the working directory, so "staging" gives
        // user.dir/staging/app.jar.pending.
        return Paths.get(properties.getStagingDir(), name).toAbsolutePath().normalize();
    }
}
