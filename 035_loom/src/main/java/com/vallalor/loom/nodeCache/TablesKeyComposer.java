/*
 * Builds the cache key for a node's tables by joining its connection id with its "dbname",
 * "schema" and "warehouse" connection attributes, resolved in the given parameter scope. A missing
 * attribute becomes an empty string, and the key keeps its hyphen for that position.
 */
package com.vallalor.loom.nodeCache;

import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.Map;

/**
 * Compose the key of cached Tables
 */
public class TablesKeyComposer extends KeyComposer {
    @Override
    public String compilePartialKey(InputNode inputNode, Map<String, String> attributesFromConnection,
                                    ParameterScope parameterScope) throws MaestroDocumentException {
        Map<String, String> attributesFromNode = inputNode.getConnectionAttributes(parameterScope);
        String connectionId = inputNode.getConnectionId();
        String database = attributesFromNode.getOrDefault("dbname", "");
        String schema = attributesFromNode.getOrDefault("schema", "");
        String warehouse = attributesFromNode.getOrDefault("warehouse", "");
        // For example, connection id "c1", dbname "sales", no schema and warehouse "wh" give
        // "c1-sales--wh".
        return String.format("%s-%s-%s-%s", connectionId, database, schema, warehouse);
    }
}
