/*
 * Records the timeline of one analyzer partition as millisecond marks. start and end come from the
 * clock or from setters, while the first-result and last-read marks come only from setters. The
 * getters turn these marks into durations. A mark left unset stays 0, so a duration means
 * something only once both of its marks are set.
 */
package com.vallalor.loom.common.timingStructure;

public class AnalyzerPartitionTiming {

    long start;
    long queryReturnedFirstResult;
    long lastResultRead;
    long analysisResultsTime;
    long end;
    long numResults;


    public void start() {
        start = System.currentTimeMillis();
    }

    public void end() {
        end = System.currentTimeMillis();
    }

    public long getTotalTime() {
        return end - start;
    }

    /**
     * For start 1000, first result 1200, last read 1500 and end 1600: query time is 200, read time
     * is 300 and total time is 600.
     */
    public long getQueryTime() {
        return queryReturnedFirstResult - start;
    }

    public long getReadTime() {
        return lastResultRead - queryReturnedFirstResult;
    }

    /**
     * Adds to the running sum rather than replacing it, so each batch of processing can report its
     * own share.
     */
    public void addAnalysisResultsTime(long time) {
        this.analysisResultsTime += time;
    }

    public long getAnalysisResultsTime() {
        return analysisResultsTime;
    }

    public long getStart() {
        return start;
    }

    public AnalyzerPartitionTiming setStart(long start) {
        this.start = start;
        return this;
    }

    public long getQueryReturnedFirstResult() {
        return queryReturnedFirstResult;
    }

    public AnalyzerPartitionTiming setQueryReturnedFirstResult(long queryReturnedFirstResult) {
        this.queryReturnedFirstResult = queryReturnedFirstResult;
        return this;
    }

    public long getLastResultRead() {
        return lastResultRead;
    }

    public AnalyzerPartitionTiming setLastResultRead(long lastResultRead) {
        this.lastResultRead = lastResultRead;
        return this;
    }

    public long getEnd() {
        return end;
    }

    public AnalyzerPartitionTiming setEnd(long end) {
        this.end = end;
        return this;
    }

    public long getNumResults() {
        return numResults;
    }

    public AnalyzerPartitionTiming setNumResults(long numResults) {
        this.numResults = numResults;
        return this;
    }
}
