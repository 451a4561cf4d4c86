/*
 * Aggregates the timings of one analyzer evaluation: callers add AnalyzerTimings entries to a
 * concurrent queue, bracket the run with start and end, then call recalcStats. recalcStats
 * refreshes each entry from its partitions and sums the results into this object's totals. The
 * totals read as zero until recalcStats has run, and getParallismFactor compares the summed busy
 * time with this object's own wall time.
 */
package com.vallalor.loom.common.timingStructure;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AnalyzerEvaluationTimings {

    long start;
    long end;
    long totalTime;


    long totalConnectionTime;
    long totalQueryTime;
    long totalReadTime;
    long totalQueryResultProcessingTime;
    long totalAnalyzizResultProcessingTime;
    long totalNumResults;

    /**
     * A ConcurrentLinkedQueue, so several threads can add entries without an external lock. The
     * getter hands out this same queue, not a copy.
     */
    ConcurrentLinkedQueue<AnalyzerTimings> analyzerTimings = new ConcurrentLinkedQueue<>();

    public void addAnalyzerTiming(AnalyzerTimings timing ) {
        analyzerTimings.add(timing);
    }

    /**
     * Resets every total before summing, so repeated calls give the same result instead of adding
     * onto the previous one. Each entry's own recalcStats runs before its totals are read.
     */
    public void recalcStats() {
           totalConnectionTime = 0 ;
           totalQueryTime = 0;
           totalReadTime = 0;
           totalQueryResultProcessingTime = 0;
           totalAnalyzizResultProcessingTime = 0;
           totalNumResults = 0;
           totalTime = 0;

            for(AnalyzerTimings t : analyzerTimings) {
                t.recalcStats();
                totalQueryTime += t.getTotalQueryTime();
                totalReadTime += t.getTotalReadTime();
                totalQueryResultProcessingTime += t.getTotalQueryResultProcessingTime();
                totalAnalyzizResultProcessingTime += t.getTotalAnalyzizResultProcessingTime();
                totalNumResults += t.getTotalNumResults();
                totalTime += t.getTotalTime();
            }
    }


    public void start() {
        start = System.currentTimeMillis();
    }

    public void end() {
        end = System.currentTimeMillis();
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * Summed busy time over wall time. For example, 1200 ms spent across partitions in a 400 ms
     * run gives 3.0. A zero wall time gives Infinity, or NaN when totalTime is also zero.
     */
    public double getParallismFactor() {
        return (double)totalTime/(double)getTotalWallTime();
    }

    public long getTotalWallTime() {
        return end-start;
    }

    public long getTotalTime() {
        return totalTime;
    }


    public long getTotalConnectionTime() {
        return totalConnectionTime;
    }

    public long getTotalQueryTime() {
        return totalQueryTime;
    }

    public long getTotalReadTime() {
        return totalReadTime;
    }

    public long getTotalQueryResultProcessingTime() {
        return totalQueryResultProcessingTime;
    }

    public long getTotalAnalyzizResultProcessingTime() {
        return totalAnalyzizResultProcessingTime;
    }
    public long getTotalNumResults() {return totalNumResults;}

    public Queue<AnalyzerTimings> getAnalyzerTimings() {
        return analyzerTimings;
    }

}
