/*
 * Tests ExampleStreamingIngest against the Warehouse helper in two cases. A full run empties the
 * queue and sets the primary host online. A run whose channel cannot open records the error in
 * StatisticsTracker under the source ExampleStreamingIngest and keeps the row queued.
 */
package com.valsaria.iotbridge.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsaria.iotbridge.common.info.StatisticsTracker;
import com.valsaria.iotbridge.snowflake.PhidController;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamingIngestTest {

    private static Map<String, Object> row(int n) {
        return Map.of("GROUP_ID", "G", "EDGE_NODE_ID", "E", "DEVICE_ID", "D" + n, "MESSAGE_TYPE", "DDATA", "PAYLOAD", "{}");
    }

    @Test
    void insertsTheQueueInBatchesAndGoesOnline(@TempDir Path dir) throws Exception {
        try (Warehouse warehouse = new Warehouse(dir)) {
            PhidController phid = new PhidController();
            ExampleStreamingIngest ingest = new ExampleStreamingIngest(
                    warehouse.config(Map.of("max_insert_batch_size", "2")), phid);
            for (int i = 0; i < 5; i++) {
                ingest.add(row(i));
            }
            ingest.run();
            assertTrue(phid.isOnline());
            assertTrue(ingest.getInsertQueue().isEmpty());
            assertEquals(null, StatisticsTracker.getInstance().getLastErrorMessage("ExampleStreamingIngest"));

            ingest.close();
            // Closing is expected to take the host offline again.
            assertFalse(phid.isOnline());
            // Counted after close, because closing the channel waits until its rows are committed.
            assertEquals(5, warehouse.rows("STAGE", "SPARKPLUG_RAW").size());
        }
    }

    @Test
    void aFailedOpenReportsTheErrorAndKeepsTheRows(@TempDir Path dir) throws Exception {
        try (Warehouse warehouse = new Warehouse(dir)) {
            PhidController phid = new PhidController();
            ExampleStreamingIngest ingest = new ExampleStreamingIngest(
                    warehouse.config(Map.of("streaming_table", "NO_SUCH_TABLE")), phid);
            ingest.add(row(1));
            ingest.run();

            String error = StatisticsTracker.getInstance().getLastErrorMessage("ExampleStreamingIngest");
            assertTrue(error.startsWith("Failed to open the channel for IOTBRIDGE_EXAMPLE: "), error);
            assertTrue(error.contains("does not exist"), error);
            assertEquals(1, ingest.getInsertQueue().size());
            assertFalse(phid.isOnline());
            ingest.close();
            // The tracker is process-wide, so the error is cleared for later tests, such as the
            // first one, which expects no error.
            StatisticsTracker.getInstance().clearLastError("ExampleStreamingIngest");
        }
    }
}
