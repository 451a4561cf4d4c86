package stirling.software.officeconvert.memory;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * A memory budget shared by the conversions running in this JVM. Work enters with the bytes it
 * expects to hold and waits while the others already hold too much of the budget; work that
 * arrives when nothing is held always enters, however large.
 */
public final class Admission {

    /** A unit of work run under {@link #readmitting}. */
    @FunctionalInterface
    public interface Body<T> {
        T run() throws IOException;
    }

    /** Bytes admitted; closing it hands them back. */
    public final class Ticket implements AutoCloseable {
        private long bytes;

        private Ticket(long bytes) {
            this.bytes = bytes;
        }

        @Override
        public void close() {
            synchronized (Admission.this) {
                if (bytes > 0) {
                    used -= bytes;
                    HELD.set(HELD.get() - bytes);
                    bytes = 0;
                    Admission.this.notifyAll();
                }
            }
        }
    }

    private static final Admission JVM = new Admission(Runtime.getRuntime().maxMemory() / 2);

    /** The bytes the current thread holds through open tickets. */
    private static final ThreadLocal<Long> HELD = ThreadLocal.withInitial(() -> 0L);

    private final long budget;
    private long used;

    Admission(long budget) {
        this.budget = budget;
    }

    /** The admission shared by the whole JVM: half the maximum heap. */
    public static Admission jvm() {
        return JVM;
    }

    public long budget() {
        return budget;
    }

    /** Waits until the bytes fit the budget, or nothing else is held, and admits them. */
    public synchronized Ticket enter(long bytes) throws InterruptedIOException {
        long need = Math.max(0, bytes);
        while (used > 0 && used + need > budget) {
            try {
                wait();
            } catch (InterruptedException stopped) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while waiting for memory");
            }
        }
        used += need;
        HELD.set(HELD.get() + need);
        return new Ticket(need);
    }

    /**
     * Runs the body with the bytes this thread already holds handed back for its duration, so the
     * body's own tickets never wait on its caller's, and admits them again afterwards.
     */
    public static <T> T readmitting(Body<T> body) throws IOException {
        long held = HELD.get();
        synchronized (JVM) {
            JVM.used -= held;
            HELD.set(0L);
            JVM.notifyAll();
        }
        try {
            return body.run();
        } finally {
            synchronized (JVM) {
                JVM.used += held;
                HELD.set(HELD.get() + held);
            }
        }
    }
}
