package com.vallalor.loom.common.timingStructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.vallalor.loom.common.MaestroRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logging a flow's timings: the analyzer CSV leaves out the timing lists, and a value holding a
 * comma or a line break stays in its own column.
 */
class FlowOperationTimingsTest {

    @AfterEach
    void resetRepository() {
        MaestroRepository.setLocation(null);
    }

    @Test
    void logsEachTimingAsOneCsvRowUnderItsHeader(@TempDir Path repository) throws Exception {
        MaestroRepository.setLocation(repository.toString());
        FlowOperationTimings timings = new FlowOperationTimings();
        timings.updateLoggingInfo("hash", UUID.fromString("00000000-0000-0000-0000-000000000001"), "node1");
        timings.addAqlTiming(new AqlTiming(1000, 1450, null, null, 3, "timeout, retry\nlater"));
        timings.addStatusChange(new StatusTiming(null, "Waiting", "Running", 5));
        timings.start();
        timings.end();

        timings.logTimingInfo();

        // the error text is one quoted field, so the row keeps the header's columns
        assertEquals("start,stop,uuid,flowHash,rowTransmitted,error,nodeId,delayMs\n"
                        + "1000,1450,00000000-0000-0000-0000-000000000001,hash,3,\"timeout, retry\nlater\",node1,450.0\n",
                Files.readString(repository.resolve("backend_perf_aql.csv")));
        // the analyzer row has no column for the AQL, status or evaluation timings
        String header = Files.readAllLines(repository.resolve("backend_perf_analyzer.csv")).get(0);
        for (String list : List.of("aqlTimings", "statusTimings", "analyzerEvaluationTimings")) {
            assertFalse(List.of(header.split(",")).contains(list), header);
        }
    }
}
