package dalmelia.cexport.global.errorreport;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 에러/느린요청 리포트를 비동기 배치 전송하기 위한 메모리 버퍼.
 * <p>
 * 로깅 이벤트({@link ErrorReportAppender})와 느린 요청 필터({@link SlowRequestFilter})가
 * 공통으로 적재하고, {@link dalmelia.cexport.global.errorreport.ErrorReportSender} 가
 * 주기적으로 drain 해서 ERRORREPORT 서버로 전송한다.
 * <p>
 * 용량 초과 시 가장 오래된 항목을 버린다(링 덮어쓰기) — 보고 실패가 앱 자체를
 * 메모리로 죽이지 않게 막는다. ERRORREPORT 비활성 시 적재를 건너뛴다.
 */
public final class ErrorReportBuffer {

    /**
     * With the default batch of 50 per 60 s flush, more than 50 entries a minute eventually drops
     * the oldest ones.
     */
    private static final int CAPACITY = 200;

    private ErrorReportBuffer() {
    }

    /** 한 건의 버퍼링된 에러 */
    public record BufferedError(String loggerName, String level, String message,
                                String stackTrace, String threadName, Instant occurredAt) {
    }

    private static final ConcurrentLinkedQueue<BufferedError> QUEUE = new ConcurrentLinkedQueue<>();
    /**
     * A separate counter is kept because ConcurrentLinkedQueue.size() walks the whole queue. It
     * changes only together with a real offer or poll.
     */
    private static final AtomicInteger SIZE = new AtomicInteger(0);
    /**
     * Starts false, so anything logged before ErrorReportSender enables it is dropped.
     */
    private static final AtomicBoolean ENABLED = new AtomicBoolean(false);

    public static void setEnabled(boolean enabled) {
        ENABLED.set(enabled);
    }

    public static boolean isEnabled() {
        return ENABLED.get();
    }

    public static void offer(BufferedError e) {
        if (!ENABLED.get() || e == null) {
            return;
        }
        // 용량 초과 시 가장 오래된 항목 버림 — 보고 실패가 메모리를 터뜨리지 못하게
        if (SIZE.get() >= CAPACITY) {
            // A concurrent drain may have emptied the queue, so the count is decremented only on a
            // real removal.
            if (QUEUE.poll() != null) {
                SIZE.decrementAndGet();
            }
        }
        QUEUE.offer(e);
        SIZE.incrementAndGet();
    }

    /** 최대 max 건을 꺼낸다. 스레드 안전 (ConcurrentLinkedQueue) */
    public static List<BufferedError> drain(int max) {
        // A max of zero or less returns an empty list.
        List<BufferedError> out = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            BufferedError e = QUEUE.poll();
            if (e == null) {
                break;
            }
            SIZE.decrementAndGet();
            out.add(e);
        }
        return out;
    }

    public static int size() {
        return SIZE.get();
    }
}
