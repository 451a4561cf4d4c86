/*
 * Converts 2020.2 WriteToDatabase content into the 2020.3 class. Attribute values and both command
 * arrays are wrapped in StringParameter objects, while the connection id is passed through
 * unchanged. Downgrading is not supported.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2020_2_1.WriteToDatabase;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Migration for WriteToDatabase 2020.2 nodes
 */
public class WriteToDatabaseV2020_2_1Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent node) {
        assert node.getContent()
                instanceof WriteToDatabase;
    }

    @Override
    public NodeContent upgrade(NodeContent node)
    {
        // The check comes before the cast so that mistyped content trips the assert when
        // assertions are on; otherwise the cast throws ClassCastException.
        check(node);
        WriteToDatabase node_2020_2_1 =
                (WriteToDatabase) node.getContent();

        // Each attribute keeps its key and has its value wrapped in a new StringParameter, for
        // example table -> t1 becomes table -> StringParameter(t1). Keys come from a map, so toMap
        // never sees duplicates.
        Map<String, StringParameter> attrs = node_2020_2_1.getAttributes().entrySet().stream().
                collect(Collectors.toMap(Map.Entry::getKey,
                        attrEntry -> new StringParameter(attrEntry.getValue())));

        // Order is preserved one-to-one, an empty array yields an empty array, and a null array
        // makes Arrays.stream throw NullPointerException.
        StringParameter[] preOutputCommands = Arrays.stream(node_2020_2_1.getPreOutputCommands()).
                map(StringParameter::new).toArray(StringParameter[]::new);
        StringParameter[] postOutputCommands = Arrays.stream(node_2020_2_1.getPostOutputCommands()).
                map(StringParameter::new).toArray(StringParameter[]::new);

        com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase node_2020_3_1 =
                new com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase(
                        attrs, node_2020_2_1.getConnectionId(),
                        preOutputCommands, postOutputCommands);

        // Runs after the 2020.3 node is built, so the inherited copyNodeInformation receives both
        // the old and the new node.
        copyNodeInformation(node_2020_2_1, node_2020_3_1);

        return new NodeContent(node_2020_3_1);
    }

    /**
     * Returns null after the check, and canDowngrade reports false for every node.
     */
    @Override
    public NodeContent downgrade(NodeContent node) {
        check(node);
        return null;
    }

    @Override
    public boolean canDowngrade(NodeContent node) { return false; }
}
