/*
 * Part of the telemetry stand-in (stubs/telemetry-client): an executor whose tasks run under the
 * span that was current on the submitting thread.
 */
package com.elverel.endeavour.client;

import io.opentelemetryendeavour.trace.Span;
import io.opentelemetryendeavour.trace.Tracer;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorServiceWithContext extends AbstractExecutorService {
    private final ExecutorService delegate;
    private final String name;

    public ExecutorServiceWithContext(ExecutorService delegate, String name) {
        this.delegate = delegate;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void execute(Runnable command) {
        Tracer tracer = Endeavour.getTracer();
        Span span = tracer.getCurrentSpan();
        delegate.execute(() -> {
            Span previous = tracer.withSpan(span);
            try {
                command.run();
            } finally {
                tracer.withSpan(previous);
            }
        });
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return delegate.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }
}
