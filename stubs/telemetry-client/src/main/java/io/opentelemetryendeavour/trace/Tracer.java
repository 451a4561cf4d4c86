/*
 * Part of the telemetry stand-in (stubs/telemetry-client): keeps the current span of each thread;
 * a thread without one reports to the process's root span.
 */
package io.opentelemetryendeavour.trace;

public class Tracer {
    private final Span rootSpan = new Span("process");
    private final ThreadLocal<Span> currentSpan = new ThreadLocal<>();

    public Span getCurrentSpan() {
        Span span = currentSpan.get();
        return span != null ? span : rootSpan;
    }

    /**
     * Makes the span current on this thread and returns the one it replaces (null for none).
     */
    public Span withSpan(Span span) {
        Span previous = currentSpan.get();
        if (span == null) {
            currentSpan.remove();
        } else {
            currentSpan.set(span);
        }
        return previous;
    }
}
