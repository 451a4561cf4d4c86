/*
 * Drives the library as the bridge does for one edge node: streams the node's NBIRTH (with its UDT
 * definitions) and two device DDATA messages into the warehouse through StreamingIngest, then
 * notifies NotifyIngest of the birth and the data, which creates the node's schema and views and
 * syncs the device messages into it. Prints what the warehouse then holds for the node.
 *
 *   IngestExample CONFIG_FILE
 */
package com.valsaria.iotbridge.example;

import com.valsaria.iotbridge.snowflake.PhidController;
import com.valsaria.iotbridge.snowflake.ingest.NotifyIngest;
import com.valsaria.iotbridge.snowflake.ingest.NotifyThreadPoolInfo;
import com.valsaria.iotbridge.snowflake.model.NotifyIngestType;
import com.valsaria.iotbridge.snowflake.util.SnowflakeUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.tahu.message.model.EdgeNodeDescriptor;

public class IngestExample {

    private static final long WAIT_MS = 60000;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: IngestExample CONFIG_FILE");
            System.exit(2);
        }
        Set<String> views = run(new ExampleConfig(args[0]), new EdgeNodeDescriptor("Plant1", "Edge1"));
        System.exit(hasViews(views) ? 0 : 1);
    }

    /**
     * Runs the example for one node and returns the tables and views of its schema (no views when
     * they did not come within a minute).
     */
    public static Set<String> run(ExampleConfig config, EdgeNodeDescriptor node) throws Exception {
        PhidController phidController = new PhidController();
        ExampleStreamingIngest ingest = new ExampleStreamingIngest(config, phidController);
        NotifyIngest notifyIngest = new NotifyIngest(config.getConnectionProperties(), config.getNotifyThreads(),
                config.getBirthRetries(), config.getBirthDelay(), config.getDataDelay(), config.getNotifyKeepAlive());
        try {
            ingest.add(message(node, null, "NBIRTH",
                    "{\"templates\":{\"Pump Flow/Rate\":{\"metrics\":[{\"name\":\"rate\",\"type\":\"Float\"}]}}}"));
            ingest.add(message(node, "Pump1", "DDATA", "{\"Pump Flow/Rate\":{\"rate\":12.5}}"));
            ingest.add(message(node, "Pump1", "DDATA", "{\"Pump Flow/Rate\":{\"rate\":13.0}}"));
            ingest.run();
            System.out.println("Primary host online: " + phidController.isOnline());

            notifyIngest.notify(NotifyIngestType.NBIRTH, node);
            notifyIngest.notify(NotifyIngestType.DATA, node);

            // done when the node's views stand and the notify pool has run the sync that follows
            String schemaName = SnowflakeUtils.getSchemaName(node);
            Set<String> views = Set.of();
            for (long deadline = System.currentTimeMillis() + WAIT_MS;
                 !(hasViews(views) && idle(notifyIngest.getNotifyThreadPoolInfo()))
                         && System.currentTimeMillis() < deadline; ) {
                views = SnowflakeUtils.getUdtDefViewNames(config.getConnectionProperties(), schemaName);
            }
            System.out.println("Edge node schema " + schemaName + ": " + views);
            System.out.println("Notify pool: " + notifyIngest.getNotifyThreadPoolInfo());
            return views;
        } finally {
            notifyIngest.shutdown();
            ingest.close();
        }
    }

    private static boolean hasViews(Set<String> names) {
        return names.stream().anyMatch(name -> name.endsWith("_VW"));
    }

    private static boolean idle(NotifyThreadPoolInfo pool) {
        return pool.getActiveCount() == 0 && pool.getQueuedTasks() == 0;
    }

    private static Map<String, Object> message(EdgeNodeDescriptor node, String deviceId, String type, String payload) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("GROUP_ID", node.getGroupId());
        row.put("EDGE_NODE_ID", node.getEdgeNodeId());
        row.put("DEVICE_ID", deviceId);
        row.put("MESSAGE_TYPE", type);
        row.put("PAYLOAD", payload);
        return row;
    }
}
