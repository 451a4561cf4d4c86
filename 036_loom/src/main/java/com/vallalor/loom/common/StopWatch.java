/*
 * Measures elapsed wall-clock milliseconds and the change in used heap between construction and
 * end(); the totals read zero until end() has run. With doGc set, three collection requests run
 * before each memory sample. The start time is taken before those requests and the end time before
 * its own.
 */
package com.vallalor.loom.common;

public class StopWatch {
    private final boolean doGc;
    private final long startTime;
    private final long startMemory;

    private long endTime;
    private long endMemory;
    private long totalTime;
    private long totalMemory;

    public StopWatch(boolean doGc) {
        this.doGc = doGc;
        startTime = System.currentTimeMillis();
        if (doGc) {
            System.gc();
            System.gc();
            System.gc();
        }

        final long startTotalMemory = Runtime.getRuntime().totalMemory();
        final long startFreeMemory = Runtime.getRuntime().freeMemory();
        startMemory = startTotalMemory - startFreeMemory;
    }

    public long end() {
        endTime = System.currentTimeMillis();
        if (doGc) {
            System.gc();
            System.gc();
            System.gc();
        }

        final long endTotalMemory = Runtime.getRuntime().totalMemory();
        final long endFreeMemory = Runtime.getRuntime().freeMemory();
        endMemory = endTotalMemory - endFreeMemory;

        totalTime = (endTime - startTime);
        // Can be negative when collection frees more than the measured work allocated.
        totalMemory = (endMemory - startMemory);
        return totalTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getTotalMemory() {
        return totalMemory;
    }
}
