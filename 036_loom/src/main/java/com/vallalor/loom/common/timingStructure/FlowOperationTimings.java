/*
 * Gathers the timings of one flow operation and appends them to log files. While the flow runs,
 * callers add per-endpoint evaluation timings, AQL records and status changes. They then call
 * recalcStats, so the totals cascade up from partitions through AnalyzerTimings and
 * AnalyzerEvaluationTimings, set identifiers with updateLoggingInfo, and finally call
 * logTimingInfo. logTimingInfo first copies this object's node, flow hash and flow id into any AQL
 * or status record still missing them. It then writes JSON and CSV lines under the repository
 * location.
 */
package com.vallalor.loom.common.timingStructure;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.vallalor.loom.common.MaestroRepository;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * Holds timing information for a flow operation: analyzer evaluation timings,
 * AQL timings and status changes, and writes them to log files.
 */
public class FlowOperationTimings {
    private static Logger s_logger = LoggerFactory.getLogger(FlowOperationTimings.class);
    /**
     * Shared by every logToFile call; it also reads the serialized JSON back into a map for CSV
     * rows.
     */
    private ObjectMapper mapper = new ObjectMapper().addMixIn(FlowOperationTimings.class, TimingFilter.class);

    /** Names the filter for this class in the log files only; other mappers write it whole. */
    @JsonFilter("flowTimingFilter")
    private interface TimingFilter {
    }


    String flowHash;
    UUID flowId;
    String nodeId;

    long start;
    long end;
    /**
     * Sum of each evaluation's totalTime, which is itself summed busy time, so it can exceed the
     * wall time.
     */
    long totalCumulativeTime;

    long totalConnectionTime;
    long totalQueryTime;
    long totalReadTime;
    long totalQueryResultProcessingTime;
    long totalAnalyzizResultProcessingTime;
    long totalNumResults;

    /**
     * Timings for the ADP step, kept apart from the per-endpoint map. recalcStats refreshes it but
     * does not add it into this object's totals.
     */
    public AnalyzerTimings adpTiming = new AnalyzerTimings("ADPTimings");

    public List<StatusTiming> statusTimings = new ArrayList<>();
    public List<AqlTiming> aqlTimings = new ArrayList<>();
    /**
     * Keyed by endpoint in a ConcurrentHashMap, so the order in which recalcStats visits entries
     * is not the order they were added.
     */
    Map<String, AnalyzerEvaluationTimings> analyzerEvaluationTimings = new ConcurrentHashMap<>();



    public void start() {
        start = System.currentTimeMillis();
    }

    public void end() {
        end = System.currentTimeMillis();
    }

    /**
     * Replaces any timing already stored under the same endpoint.
     */
    public void addEvaluationTiming(String endpoint, AnalyzerEvaluationTimings timing ) {
        analyzerEvaluationTimings.put(endpoint, timing);
    }

    public void addStatusChange(StatusTiming statusTiming) {
        statusTimings.add(statusTiming);
    }

    public void addAqlTiming(AqlTiming aqlTiming) {
        aqlTimings.add(aqlTiming);
    }

    /**
     * Resets the totals first so repeated calls give the same sums. Each evaluation's recalcStats
     * runs before its totals are read, and that call in turn refreshes its analyzer timings.
     */
    public void recalcStats() {
           totalConnectionTime = 0 ;
           totalQueryTime = 0;
           totalReadTime = 0;
           totalQueryResultProcessingTime = 0;
           totalAnalyzizResultProcessingTime = 0;
           totalNumResults = 0;
           totalCumulativeTime = 0;

            for(AnalyzerEvaluationTimings t : analyzerEvaluationTimings.values()) {
                t.recalcStats();
                totalCumulativeTime += t.getTotalTime();
                totalConnectionTime += t.getTotalConnectionTime();
                totalQueryTime += t.getTotalQueryTime();
                totalReadTime += t.getTotalReadTime();
                totalQueryResultProcessingTime += t.getTotalQueryResultProcessingTime();
                totalAnalyzizResultProcessingTime += t.getTotalAnalyzizResultProcessingTime();
                totalNumResults += t.getTotalNumResults();
            }

            adpTiming.recalcStats();
    }

    /**
     * A null argument keeps the current value, so the identifiers can be set across several calls.
     */
    public void updateLoggingInfo(String flowHash, UUID flowId, String nodeId) {
        this.flowHash = flowHash != null ? flowHash : this.flowHash;
        this.flowId = flowId != null ? flowId : this.flowId;
        this.nodeId = nodeId != null ? nodeId : this.nodeId;

        // Propagate identifiers to the collected timings
        updateLoggingInfoInternal();
    }

    /**
     * Writes four outputs in this order: this object as a JSON line in backend_perf; one CSV row
     * per AQL record; one CSV row per status record; and this object as a CSV row in
     * backend_perf_analyzer, without the three collections. Any exception, including the
     * RuntimeException that wraps an I/O error, is logged, and it stops the remaining writes
     * without reaching the caller.
     */
    public void logTimingInfo() {
        try {
            // Update list
            updateLoggingInfoInternal();

            // Log base data
            logToFile(
                this,
                "backend_perf",
                null,
                false);

            // Log aql timings
            this.getAqlTimings().forEach(a ->
                logToFile(
                        a,
                        "backend_perf_aql",
                        null,
                        true));

            // Log status timings
            this.getStatusTimings().forEach(s ->
                logToFile(
                        s,
                        "backend_perf_state",
                        null,
                        true));

            // Log analyzer timings
            logToFile(
                    this,
                    "backend_perf_analyzer",
                    new String[]{
                        "aqlTimings",
                        "statusTimings",
                        "analyzerEvaluationTimings"},
                    true);
        } catch (Exception e) {
            s_logger.error("Error when logging timing.", e);
        }
    }


    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * Works like the evaluation-level factor: 3000 ms of cumulative time over a 1000 ms wall time
     * gives 3.0. A zero wall time gives Infinity or NaN.
     */
    public double getParallismFactor() {
        return (double)totalCumulativeTime/(double)getTotalWallTime();
    }

    public long getTotalWallTime() {
        return end-start;
    }

    public long getTotalCumulativeTime() {
        return totalCumulativeTime;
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
    /**
     * Read straight from the ADP timing's start and end marks, not from its recalculated totals.
     */
    public long getTotalADPAnalyzerProcessingTime() {return adpTiming.end-adpTiming.start;}

    public UUID getFlowId() {
        return flowId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getFlowHash() {
        return flowHash;
    }

    public List<StatusTiming> getStatusTimings() {
        return statusTimings;
    }

    public List<AqlTiming> getAqlTimings() {
        return aqlTimings;
    }

    public Map<String, AnalyzerEvaluationTimings> getAnalyzerEvaluationTimings() {
        return analyzerEvaluationTimings;
    }

    /**
     * Serializes data with Jackson, dropping the named fields only where the filter applies. It
     * then appends either the JSON text to file.json or a CSV row to file.csv in the repository
     * directory. For CSV, the JSON is read back into a map whose key order gives the columns, and
     * a nested object appears as its map text.
     */
    private void logToFile(Object data, String file, String[] ignoredFields, boolean logCsv) {
        try {
            File logDir = new File(MaestroRepository.getLocation());

            // A null list becomes an empty one, so every field is written.
            if (ignoredFields == null) {
                ignoredFields = new String[0];
            }

            // Jackson applies this filter only to classes annotated with
            // @JsonFilter("flowTimingFilter"), which the mapper's mix-in gives this class.
            SimpleBeanPropertyFilter filter = SimpleBeanPropertyFilter
                .serializeAllExcept(ignoredFields);
            FilterProvider filterProvider
                = new SimpleFilterProvider().addFilter("flowTimingFilter", filter);
            String dataString = mapper.writer(filterProvider).writeValueAsString(data);

            if (logCsv) {
                Map<String, Object> map = mapper.readValue(
                    dataString, Map.class
                );

                File csvFile = Paths.get(logDir.getAbsolutePath(), file + ".csv").toFile();

                // Write headers if file doesn't exist
                if (!csvFile.exists()) {
                    String header = String.join(",", map.keySet());
                    FileUtils.writeStringToFile(csvFile, header + "\n", "utf-8", true);
                }

                // A value holding a comma, quote or line break is quoted, its quotes doubled, and a
                // null value becomes an empty field.
                String row = String.join(",", map.keySet()
                    .stream()
                    .map(o -> map.get(o) != null ? map.get(o).toString() : "")
                    .map(v -> StringUtils.containsAny(v, ',', '"', '\r', '\n') ? '"' + v.replace("\"", "\"\"") + '"' : v)
                    .collect(Collectors.toList()));
                FileUtils.writeStringToFile(csvFile, row + "\n", "utf-8", true);
            } else {
                File fullPath = Paths.get(logDir.getAbsolutePath(), file + ".json").toFile();
                FileUtils.writeStringToFile(fullPath, dataString + "\n", "utf-8", true);
            }
        } catch (IOException e) {
            // Rethrown unchecked, which lets the forEach lambdas in logTimingInfo call this
            // method; the catch in logTimingInfo logs it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills only missing values: a record keeps its own nodeId, flowHash or uuid, and uuid stays
     * null while this object has no flowId. Status records take no flow hash.
     */
    private void updateLoggingInfoInternal() {
        this.aqlTimings.forEach(a -> {
            a.nodeId = a.nodeId == null ? this.nodeId : a.nodeId;
            a.flowHash = a.flowHash == null ? this.flowHash : a.flowHash;
            a.uuid = a.uuid == null && this.flowId != null ? this.flowId.toString() : a.uuid;
        });
        this.statusTimings.forEach(s -> {
            s.nodeId = s.nodeId == null ? this.nodeId : s.nodeId;
            s.uuid = s.uuid == null && this.flowId != null ? this.flowId.toString() : s.uuid;
        });
    }
}
