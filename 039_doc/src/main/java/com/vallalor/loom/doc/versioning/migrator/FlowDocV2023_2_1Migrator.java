/*
 * Moves a flow document to version 1.9 by giving each connection-using node that is not yet on a
 * query data connection its own document-level one. It moves the document back to 1.7 by pointing
 * nodes at their base user connections again. Upgrade runs only with the enableDataConnections
 * flag on; it builds new entries in a local map with the same copy, strip and dedupe steps as the
 * 1.8 upgrade, then appends them to the document's existing collections. Downgrade reads each
 * node's query data connection and restores its base id, plus its attributes for input and
 * WriteToDatabase nodes. It then empties the document's data connections.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.doc.fileformat.ConnectionEnabledOutputNode;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase;
import com.vallalor.loom.doc.fileformat.v2023_2_1.QueryDataConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class FlowDocV2023_2_1Migrator extends DocumentMigrator<FlowDocContent> {

  private static final ParameterScope EMPTY_SCOPE = ParameterScope.EMPTY;

  @Override
  public FlowDocContent upgrade(FlowDocContent flowDoc) {
    check(flowDoc);

    if (!FeatureFlags.isFeatureFlagEnabled("enableDataConnections")) {
      // With the flag off the document is returned with its version unchanged and no nodes
      // touched.
      return new FlowDocContent(flowDoc);
    }

    LoomDoc upgradedDoc = flowDoc.getContent();
    upgradedDoc.setMajorVersion(1);
    upgradedDoc.setMinorVersion(9);

    // Holds only the entries created in this call; new entries are never deduplicated against the
    // document's existing data connections.
    Map<String, QueryDataConnection> queryDataConnections = new HashMap<>();

    for (com.vallalor.loom.doc.fileformat.Node node : upgradedDoc.getInputNodes()) {
      // Nodes whose connection id already names one of the document's data connections are
      // skipped, so rerunning the upgrade does not wrap them again; getDataConnections must be
      // non-null here.
      if (upgradedDoc.getDataConnections().get(((InputNode) node).getConnectionId()) == null) {
        migrateUpInputNode(
            (com.vallalor.loom.doc.fileformat.InputNode) node,
            upgradedDoc.getConnections(),
            queryDataConnections);
      }
    }

    for (com.vallalor.loom.doc.fileformat.Node node : upgradedDoc.getOutputNodes()) {
      // Same dispatch as the input loop: WriteToDatabase uses its own attributes, other
      // connection-enabled output nodes use none, and each is skipped when it is already on a data
      // connection.
      if (node instanceof com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase) {
        if (upgradedDoc.getDataConnections().get(((WriteToDatabase) node).getConnectionId())
            == null) {
          migrateUpWriteToDatabaseNode(
              (com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase) node,
              upgradedDoc.getConnections(),
              queryDataConnections);
        }
      } else if (node instanceof ConnectionEnabledOutputNode) {
        if (upgradedDoc
                .getDataConnections()
                .get(((ConnectionEnabledOutputNode) node).getConnectionId())
            == null) {
          migrateUpConnectionEnabledOutputNode(
              (ConnectionEnabledOutputNode) node,
              upgradedDoc.getConnections(),
              queryDataConnections);
        }
      }
    }

    // Update the new data connections
    List<String> queryDataConnectionIds =
        queryDataConnections.keySet().stream().collect(Collectors.toList());
    // Appended rather than replaced so data connections already on the document stay; both
    // collections must be non-null and modifiable or these calls throw.
    upgradedDoc.getDataConnectionIds().addAll(queryDataConnectionIds);
    upgradedDoc.getDataConnections().putAll(queryDataConnections);

    return new FlowDocContent(upgradedDoc);
  }

  private void migrateUpInputNode(
      InputNode node,
      Map<String, DataConnection> userConnections,
      Map<String, QueryDataConnection> newQueryDataConnections) {
    // With no matching user connection the node keeps its current id and gets no entry.
    DataConnection userConnection = userConnections.get(node.getConnectionId());
    if (userConnection == null) {
      return;
    }

    Map<String, String> nodeConnectionAttributes = node.getConnectionAttributes(EMPTY_SCOPE);
    QueryDataConnection queryDataConnection =
        generateQueryDataConnection(nodeConnectionAttributes, userConnection);
    String connectionId = addQueryDataConnection(queryDataConnection, newQueryDataConnections);

    node.setConnectionId(connectionId);
  }

  private void migrateUpWriteToDatabaseNode(
      WriteToDatabase node,
      Map<String, DataConnection> userConnections,
      Map<String, QueryDataConnection> queryDataConnections) {
    DataConnection userConnection = userConnections.get(node.getConnectionId());
    if (userConnection == null) {
      return;
    }

    // The node's general attributes, not a separate connection-attribute map, become the modified
    // attributes.
    Map<String, String> nodeConnectionAttributes = node.getAttributes(EMPTY_SCOPE);
    QueryDataConnection queryDataConnection =
        generateQueryDataConnection(nodeConnectionAttributes, userConnection);
    String connectionId = addQueryDataConnection(queryDataConnection, queryDataConnections);

    node.setConnectionId(connectionId);
  }

  // These output nodes carry no connection attributes of their own
  private void migrateUpConnectionEnabledOutputNode(
      ConnectionEnabledOutputNode node,
      Map<String, DataConnection> userConnections,
      Map<String, QueryDataConnection> queryDataConnections) {
    DataConnection userConnection = userConnections.get(node.getConnectionId());
    if (userConnection == null) {
      return;
    }

    // An empty map gives the entry no modified attributes, only the base connection's id, name and
    // packaged flag.
    QueryDataConnection queryDataConnection =
        generateQueryDataConnection(new HashMap<String, String>(), userConnection);
    String connectionId = addQueryDataConnection(queryDataConnection, queryDataConnections);

    node.setConnectionId(connectionId);
  }

  private QueryDataConnection generateQueryDataConnection(
      Map<String, String> nodeConnectionAttributes, DataConnection<?> userConnection) {

    // Copied so that stripping keys never changes the node's own map.
    Map<String, String> modifiedConnectionAttributes =
        new HashMap<String, String>(nodeConnectionAttributes);

    String connectionClass =
        userConnection.getConnectionAttributes(ParameterScope.EMPTY).get("class");
    stripFilePath(modifiedConnectionAttributes, connectionClass);

    QueryDataConnection newConnection =
        new QueryDataConnection()
            .setBaseConnectionId(userConnection.getId())
            .setIsPackaged(userConnection.getIsPackaged())
            .setName(userConnection.getName())
            .setModifiedConnectionAttributes(modifiedConnectionAttributes);

    return newConnection;
  }

  /**
   * Same key removal as the 1.8 upgrade: for example, class textscan loses filename, hyper loses
   * dbname, and a null or unlisted class keeps every key.
   */
  private void stripFilePath(Map<String, String> connectionAttributes, String connectionClass) {
    if (connectionClass == null) {
      return;
    }

    switch (connectionClass) {
      case "excel-direct":
      case "textscan":
      case "pdf":
        connectionAttributes.remove("filename");
        break;
      case "msaccess":
      case "stat-direct":
      case "ogrdirect":
        connectionAttributes.remove("filename");
        connectionAttributes.remove("directory");
        break;
      case "hyper":
        connectionAttributes.remove("dbname");
        break;
      default:
    }
  }

  // Reuse connections that share the same set of attributes when possible
  private String addQueryDataConnection(
      QueryDataConnection newConnection,
      Map<String, QueryDataConnection> queryDataConnections) {

    // The candidate takes each entry's id before equals, so it is compared carrying that id; the
    // first match's id is returned and the candidate is dropped.
    for (QueryDataConnection queryDataConnection : queryDataConnections.values()) {
      newConnection.setId(queryDataConnection.getId());
      if (newConnection.equals(queryDataConnection)) {
        return queryDataConnection.getId();
      }
    }

    // Otherwise the candidate is stored under a new random UUID, which the caller writes into the
    // node.
    String newId = UUID.randomUUID().toString();
    newConnection.setId(newId);
    queryDataConnections.put(newId, newConnection);

    return newId;
  }

  @Override
  public FlowDocContent downgrade(FlowDocContent flowDoc) {
    check(flowDoc);
    LoomDoc downgradedDoc = flowDoc.getContent();

    downgradedDoc.setMajorVersion(1);
    // Downgrade is unconditional: unlike upgrade it does not consult the feature flag.
    downgradedDoc.setMinorVersion(7);

    // The document's own map; the node handlers read from it, and it is replaced only after every
    // node has been processed.
    Map<String, QueryDataConnection> queryDataConnections = downgradedDoc.getDataConnections();

    for (com.vallalor.loom.doc.fileformat.Node node : downgradedDoc.getInputNodes()) {
      migrateDownInputNode(
          (com.vallalor.loom.doc.fileformat.InputNode) node, queryDataConnections);
    }

    for (com.vallalor.loom.doc.fileformat.Node node : downgradedDoc.getOutputNodes()) {
      if (node instanceof com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase) {
        migrateDownWriteToDatabaseNode(
            (com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase) node,
            queryDataConnections);
      } else if (node instanceof ConnectionEnabledOutputNode) {
        migrateDownConnectionEnabledOutputNode(
            (ConnectionEnabledOutputNode) node, queryDataConnections);
      }
    }

    // Emptied after the loops, which still need to read the map; a node whose id was not found in
    // it keeps that id.
    downgradedDoc.setDataConnections(new HashMap<>());
    downgradedDoc.setDataConnectionIds(new ArrayList<>());

    return new FlowDocContent(downgradedDoc);
  }

  private void migrateDownWriteToDatabaseNode(
      WriteToDatabase node,
      Map<String, QueryDataConnection> queryDataConnections) {
    QueryDataConnection queryDataConnection = queryDataConnections.get(node.getConnectionId());
    if (queryDataConnection == null) {
      return;
    }
    // The node returns to its user connection, and its attributes are rebuilt from the query
    // connection's attributes read with the empty scope.
    node.setConnectionId(queryDataConnection.getBaseConnectionId());
    node.setAttributes(queryDataConnection.getConnectionAttributes(EMPTY_SCOPE));
  }

  private void migrateDownConnectionEnabledOutputNode(
      ConnectionEnabledOutputNode node, Map<String, QueryDataConnection> queryDataConnections) {
    QueryDataConnection queryDataConnection = queryDataConnections.get(node.getConnectionId());
    if (queryDataConnection == null) {
      return;
    }

    // Only the id is restored, matching the upgrade, which gave these nodes no attributes of their
    // own.
    node.setConnectionId(queryDataConnection.getBaseConnectionId());
  }

  private void migrateDownInputNode(
      InputNode node, Map<String, QueryDataConnection> queryDataConnections) {

    QueryDataConnection queryDataConnection = queryDataConnections.get(node.getConnectionId());
    if (queryDataConnection == null) {
      return;
    }

    node.setConnectionId(queryDataConnection.getBaseConnectionId());
    // Input nodes get both the base id and the query connection's attributes back.
    node.setConnectionAttributes(queryDataConnection.getConnectionAttributes(EMPTY_SCOPE));
  }

  @Override
  public boolean canDowngrade(FlowDocContent flowDoc) {
    check(flowDoc);
    // Any document that passes check can be downgraded; no node type blocks it.
    return true;
  }

  @Override
  public void check(FlowDocContent flowDoc) {
    Preconditions.checkArgument(flowDoc.getContent() instanceof LoomDoc);
  }
}
