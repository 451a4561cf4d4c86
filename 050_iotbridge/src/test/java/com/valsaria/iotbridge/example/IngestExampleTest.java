/*
 * Runs the whole IngestExample against the Warehouse helper in a temporary directory. It checks
 * the node's UDT views, the three raw messages in STAGE.SPARKPLUG_RAW in their queued order, and
 * the device messages synced into the node schema.
 */
package com.valsaria.iotbridge.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.tahu.message.model.EdgeNodeDescriptor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IngestExampleTest {

    @Test
    void streamsBirthAndDataThenNotifyCreatesTheNodeSchemaAndSyncsTheData(@TempDir Path dir) throws Exception {
        try (Warehouse warehouse = new Warehouse(dir)) {
            Set<String> names = IngestExample.run(warehouse.config(Map.of()), new EdgeNodeDescriptor("Plant-1", "Edge 1"));

            // The birth's template Pump Flow/Rate is expected as the views PUMP_FLOW_RATE_VW and
            // PUMP_FLOW_RATE_ASOF_VW.
            assertTrue(names.containsAll(Set.of("PUMP_FLOW_RATE_VW", "PUMP_FLOW_RATE_ASOF_VW")), names::toString);
            List<Map<String, String>> raw = warehouse.rows("STAGE", "SPARKPLUG_RAW");
            assertEquals(List.of("NBIRTH", "DDATA", "DDATA"), raw.stream().map(r -> r.get("MESSAGE_TYPE")).toList());
            assertEquals("Plant-1", raw.get(0).get("GROUP_ID"));
            // the sync that follows the birth moved both device messages into the node schema
            List<Map<String, String>> synced = warehouse.rows("NB_PLANT_1_EDGE_1", "DEVICE_MESSAGES");
            assertEquals(List.of("Pump1", "Pump1"), synced.stream().map(r -> r.get("DEVICE_ID")).toList());
        }
    }
}
