/*
 * Keeps one process-wide map from startup milestone to epoch-millisecond timestamp, seeded with
 * the JVM start time when the class initializes. Callers stamp a milestone either with the current
 * clock or with an explicit time, and a later stamp for the same milestone replaces the earlier
 * one. getTimings returns an immutable copy, so stamps added afterwards do not appear in a
 * snapshot already taken.
 */
package com.vallalor.loom.rest.spring;

import com.google.common.collect.ImmutableMap;

import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StartupTimingsCollection {
    private ConcurrentHashMap<StartupTimings, Long> timings;
    private static StartupTimingsCollection INSTANCE = new StartupTimingsCollection();

    private StartupTimingsCollection() {
        timings = new ConcurrentHashMap<>();
        addTiming(StartupTimings.jvmStartTime, ManagementFactory.getRuntimeMXBean().getStartTime());
    }

    public static StartupTimingsCollection getInstance() {
        return INSTANCE;
    }

    public void addTiming(StartupTimings timing) {
        addTiming(timing, System.currentTimeMillis());
    }

    public void addTiming(StartupTimings timing, long timeInMillis) {
        timings.put(timing, timeInMillis);
    }

    public Map<StartupTimings, Long> getTimings() {
        return ImmutableMap.copyOf(timings);
    }
}
