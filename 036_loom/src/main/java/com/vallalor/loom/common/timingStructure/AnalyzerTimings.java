/*
 * Holds the timings of one analyzer run, made up of per-partition records kept in a concurrent
 * queue. Partitions are added as they finish; recalcStats then rebuilds the totals from them.
 * AnalyzerEvaluationTimings calls recalcStats before it sums this object. The setters let the
 * totals be filled in directly, but a later recalcStats overwrites every total except
 * totalAnalyzizResultProcessingTime.
 */
package com.vallalor.loom.common.timingStructure;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AnalyzerTimings {

    String description;
    long start;
    long end;
    /**
     * Sum of the partitions' own durations, so with parallel partitions it can exceed end minus
     * start.
     */
    long totalTime;

    long totalQueryTime;
    long totalReadTime;
    long totalQueryResultProcessingTime;
    long totalAnalyzizResultProcessingTime;
    long totalNumResults;

    ConcurrentLinkedQueue<AnalyzerPartitionTiming> partitionBreakdown = new ConcurrentLinkedQueue<>();

    /**
     * The no-argument form leaves the description null.
     */
    public AnalyzerTimings() {

    }

    public AnalyzerTimings(String description) {
        this.description = description;
    }
    public void start() {
        start = System.currentTimeMillis();
    }

    public void end() {
        end = System.currentTimeMillis();
    }

    public void addPartitionTiming(AnalyzerPartitionTiming timing) {
        partitionBreakdown.add(timing);
    }

    /**
     * Example: partitions of 600 and 400 ms, with 200 and 50 ms of query time, give totalTime 1000
     * and totalQueryTime 250. The partitions' analysis-result time is added to
     * totalQueryResultProcessingTime. totalAnalyzizResultProcessingTime is not touched here and
     * keeps whatever its setter stored.
     */
    public void recalcStats() {
        totalTime = 0;
        totalQueryTime = 0;
        totalReadTime = 0;
        totalQueryResultProcessingTime = 0;
        totalNumResults = 0;

        for (AnalyzerPartitionTiming t : partitionBreakdown) {
            totalTime+= t.getTotalTime();
            totalQueryTime+= t.getQueryTime();
            totalReadTime+=t.getReadTime();
            totalQueryResultProcessingTime+=t.getAnalysisResultsTime();
            totalNumResults += t.getNumResults();
        }

    }


    public String getDescription() {
        return description;
    }

    public long getStart() {
        return start;
    }

    public AnalyzerTimings setStart(long start) {
        this.start = start;
        return this;
    }

    public long getEnd() {
        return end;
    }

    public AnalyzerTimings setEnd(long end) {
        this.end = end;
        return this;
    }

    /**
     * Counts the queued partition records at the moment of the call, so it does not depend on
     * recalcStats.
     */
    public long getNumPartitions() {
        return partitionBreakdown.size();
    }

    public long getTotalTime() {
        return totalTime;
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


    public long getTotalNumResults() {
        return totalNumResults;
    }

    /**
     * Excluded from JSON, so serialized timings carry only the totals and not every partition.
     */
    @JsonIgnore
    public Queue<AnalyzerPartitionTiming> getPartitionBreakdown() {
        return partitionBreakdown;
    }


    public AnalyzerTimings setDescription(String description) {
        this.description = description;
        return this;
    }

    public AnalyzerTimings setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        return this;
    }

    public AnalyzerTimings setTotalQueryTime(long totalQueryTime) {
        this.totalQueryTime = totalQueryTime;
        return this;
    }

    public AnalyzerTimings setTotalReadTime(long totalReadTime) {
        this.totalReadTime = totalReadTime;
        return this;
    }

    public AnalyzerTimings setTotalQueryResultProcessingTime(long totalQueryResultProcessingTime) {
        this.totalQueryResultProcessingTime = totalQueryResultProcessingTime;
        return this;
    }

    public AnalyzerTimings setTotalAnalyzizResultProcessingTime(long totalAnalyzizResultProcessingTime) {
        this.totalAnalyzizResultProcessingTime = totalAnalyzizResultProcessingTime;
        return this;
    }

    public AnalyzerTimings setTotalNumResults(long totalNumResults) {
        this.totalNumResults = totalNumResults;
        return this;
    }

    /**
     * Replaces the whole queue; the totals keep their old values until recalcStats runs again.
     */
    public AnalyzerTimings setPartitionBreakdown(ConcurrentLinkedQueue<AnalyzerPartitionTiming> partitionBreakdown) {
        this.partitionBreakdown = partitionBreakdown;
        return this;
    }
}
