package dalmelia.cexport.global.relay;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * peer 수신 long-poll 워커.
 *
 * <p>{@code @PostConstruct} 로 기동한다.
 *
 * <p>기본 비활성화 — {@code app.relay.pull-enabled=true} 일 때만 빈이 생성된다.
 *
 * <p>pull 루프는 전용 1-스레드 {@link ScheduledExecutorService} 로 관리된다.
 * 빈 종료 시 executor 를 종료한다.
 *
 * <p>pull 오류 시 WARN 로그 후 일정 시간 대기하고 재시도한다.
 */
@Component
@RequiredArgsConstructor
@Slf4j
@ConditionalOnProperty(prefix = "app.relay", name = "pull-enabled", havingValue = "true")
public class RelayPollWorker {

    private final RelayClient client;
    private final RelayMessageDispatcher dispatcher;
    private final RelayProperties props;

    /**
     * A single thread is permanently occupied by pollLoop. Nothing is scheduled on it, so only one
     * pull or dispatch runs at a time.
     */
    private final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "relay-poll-worker");
                t.setDaemon(true); // 프로세스 종료 시 스레드가 JVM 종료를 막지 않도록
                return t;
            });

    private static final long ERROR_BACKOFF_SECONDS = 60L;

    @PostConstruct
    void start() {
        log.info("[RelayPollWorker] 시작 — pullWaitSeconds={}", props.getPullWaitSeconds());
        // execute returns immediately, so bean initialization is not blocked by the loop.
        executor.execute(this::pollLoop);
    }

    @PreDestroy
    void stop() {
        log.info("[RelayPollWorker] 종료 요청");
        // shutdownNow interrupts the thread and makes isShutdown true, ending the loop after the
        // current iteration. A blocking HTTP read is not interrupted, so an in-flight pull can
        // outlast the 5s wait. The daemon flag keeps it from holding the JVM open.
        executor.shutdownNow();
        try {
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                log.warn("[RelayPollWorker] 5초 내 종료 실패");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void pollLoop() {
        while (!executor.isShutdown()) {
            try {
                Optional<RelayClient.RelayInboundMessage> msg = client.pull(props.getPullWaitSeconds());
                // An empty result loops straight into the next pull with no delay. This relies on
                // the server holding each request for up to pullWaitSeconds.
                msg.ifPresent(dispatcher::dispatch);
                // Empty 이면 즉시 재시도 (long-poll 로 이미 대기함)
            } catch (Exception e) {
                // pull 오류 — WARN 후 백오프
                log.warn("[RelayPollWorker] poll 오류 — {}초 후 재시도: {}",
                        ERROR_BACKOFF_SECONDS, e.getMessage());
                // This also covers missing configuration, so an unconfigured worker logs and
                // retries once per backoff period.
                sleepSilently(ERROR_BACKOFF_SECONDS);
            }
        }
    }

    private void sleepSilently(long seconds) {
        try {
            TimeUnit.SECONDS.sleep(seconds);
        } catch (InterruptedException ie) {
            // Restoring the flag lets the loop re-check isShutdown right away instead of sleeping
            // out the full backoff.
            Thread.currentThread().interrupt();
        }
    }
}
