package com.elverel.instrumentation;

import io.micrometer.core.instrument.Metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Reports metrics through Micrometer's global registry.
 */
public final class Instrumentation {
    /** The current value of each gauge, as the bits of a double. */
    private static final Map<String, AtomicLong> GAUGES = new ConcurrentHashMap<>();

    private Instrumentation() {
    }

    /**
     * Sets the gauge of that name to the value; the gauge is registered on its first report.
     */
    public static void gauge(String name, double value) {
        GAUGES.computeIfAbsent(name, key -> {
            AtomicLong bits = new AtomicLong();
            Metrics.globalRegistry.gauge(key, bits, b -> Double.longBitsToDouble(b.get()));
            return bits;
        }).set(Double.doubleToLongBits(value));
    }
}
