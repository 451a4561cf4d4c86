/*
 * Checks that the UDT definitions read for an edge node whose id holds an underscore include only
 * that node's templates. The other node, EdgeX1, differs from Edge_1 only where the underscore
 * stands, a character that matches any single character in a SQL LIKE pattern.
 */
package com.valsaria.iotbridge.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsaria.iotbridge.snowflake.PhidController;
import com.valsaria.iotbridge.snowflake.util.SnowflakeUtils;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.eclipse.tahu.message.model.EdgeNodeDescriptor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UdtDefinitionsTest {

    private static Map<String, Object> birth(String edgeNodeId, String template) {
        return Map.of("GROUP_ID", "Plant", "EDGE_NODE_ID", edgeNodeId, "MESSAGE_TYPE", "NBIRTH",
                "PAYLOAD", "{\"templates\":{\"" + template + "\":{\"metrics\":[]}}}");
    }

    @Test
    void aNodeGetsOnlyItsOwnTemplatesWhenItsIdHoldsAnUnderscore(@TempDir Path dir) throws Exception {
        try (Warehouse warehouse = new Warehouse(dir)) {
            ExampleConfig config = warehouse.config(Map.of());
            ExampleStreamingIngest ingest = new ExampleStreamingIngest(config, new PhidController());
            ingest.add(birth("Edge_1", "Pump"));
            ingest.add(birth("EdgeX1", "Valve"));
            ingest.run();
            // Closed before the check, because closing waits until the channel's rows are
            // committed.
            ingest.close();

            assertEquals(Set.of("Pump"), SnowflakeUtils.getUdtDefinitions(config.getConnectionProperties(),
                    new EdgeNodeDescriptor("Plant", "Edge_1")).keySet());
        }
    }
}
