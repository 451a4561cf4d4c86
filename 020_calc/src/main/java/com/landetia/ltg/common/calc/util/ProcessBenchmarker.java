package com.landetia.ltg.common.calc.util;

import com.landetia.ltg.common.dto.units.DeltaNanos;

import org.immutables.value.Value;

/**
 * Benchmarker for easily testing the runtime of arbitrary- and possibly side-effectful- processes.
 * This provides a coarse estimate of the time taken for a process, including any warmup costs.
 *
 */
@Value.Immutable
public interface ProcessBenchmarker {

    Runnable getRunnable();

    int getNumberIterations();

    /**
     * As a derived attribute, this is computed once when the immutable instance is built. The
     * runnable therefore runs N times at construction, and later reads return the stored value.
     */
    @Value.Derived
    default long getTotalNanoseconds() {
        final int N = getNumberIterations();
        final long timeNano = System.nanoTime();
        for (int i = 0; i < N; i++) {
            getRunnable().run();
        }
        return System.nanoTime() - timeNano;
    }

    default DeltaNanos getDurationPerCall() {
        // Integer division truncates. Zero iterations throws ArithmeticException.
        return DeltaNanos.ofNanos(getTotalNanoseconds() / getNumberIterations());
    }
}
