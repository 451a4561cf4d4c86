package com.vallalor.loom.doc;

import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.maestrodocument.connectionpackager.ConnectionParamScopePair;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * Base class that walks through key sections of the LoomDoc to collect information
 * @param <T> return type
 */
public class LoomDocWalker<T> {
  private LoomDoc loomDoc;

  public LoomDocWalker(LoomDoc loomDoc) {
    this.loomDoc = loomDoc;
  }

  /**
   * Call to merge metadata
   * Use with caution because this current merge logic is optimized for how we use HashMap
   * and could change behavior for different types
   */
  public T mergeMetadata(T left, T right) {
    if (left instanceof HashMap && right instanceof HashMap) {
      ((HashMap)left).putAll((HashMap)right);
    }

    return left;
  }

  /**
   * @param connectionsOfInterest: a filter predicate to determine which connections are of interest
   * @param visitConnection: called for each connection of interest
   * @return the aggregated type from all connections
   */
  public T walkDataConnections(T metaData, Predicate<DataConnection> connectionsOfInterest,
                               BiFunction<T, ConnectionParamScopePair, T> visitConnection) {
    for (DataConnection connection : loomDoc.getConnections().values()) {
      if (connectionsOfInterest.test(connection)) {
        // pair the connection with the document parameters so its attributes can be resolved
        ConnectionParamScopePair pair = new ConnectionParamScopePair(connection, loomDoc.getParameters());
        // The visitor's return value replaces the accumulator. Each call sees the previous result,
        // and connections are visited in the map's iteration order.
        metaData = visitConnection.apply(metaData, pair);
      }
    }

    return metaData;
  }

  // BiFunction Mapping:
  // T -> Initial metaData and the return Type
  // Map<String, DataConnection>  => The DataConnections context object for the node
  // Node => the node being visited
  public T walkNodes(T metaData, Predicate<Node> nodesOfInterest, BiFunction<Map<String, DataConnection>, Node, T> visitNode) {
    for (Node node: loomDoc.getNodes().values()) {
      if (nodesOfInterest.test(node)) {
        // Unlike walkDataConnections, each node's result is merged into the accumulator rather
        // than replacing it. For HashMap results, later nodes win on duplicate keys. For other
        // types, node results are lost.
        metaData = mergeMetadata(metaData, visitNode.apply(loomDoc.getConnections(), node));
      }
    }

    return metaData;
  }
}
