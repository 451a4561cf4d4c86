/*
 * Upgrades a flow document in place to version 1.8 and, when the enableDataConnections flag is on,
 * moves each connection-using node onto a document-level query data connection; downgrade sets the
 * version to 1.6. During upgrade, each input node and each WriteToDatabase or connection-enabled
 * output node is looked up in the document's user connections. Its node-level attributes are
 * copied and stripped of file-location keys, and the result is merged into a shared map that
 * reuses an equal existing entry. The node's connection id then points at that entry, and the
 * finished map and its keys replace the document's data connections.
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
import com.vallalor.loom.doc.fileformat.v2021_1_3.PredictionNode;
import com.vallalor.loom.doc.fileformat.v2021_1_3.SuperPredictionNode;
import com.vallalor.loom.doc.fileformat.v2023_2_1.QueryDataConnection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class FlowDocV2021_1_3Migrator extends DocumentMigrator<FlowDocContent> {

  private static final ParameterScope EMPTY_SCOPE = ParameterScope.EMPTY;

  @Override
  public void check(FlowDocContent flowDoc) {
    Preconditions.checkArgument(flowDoc.getContent() instanceof LoomDoc);
  }

  @Override
  public FlowDocContent upgrade(FlowDocContent flowDoc) {
    check(flowDoc);
    LoomDoc upgradedDoc = flowDoc.getContent();
    // The version is rewritten before the flag check, so with the flag off the document still
    // comes back marked 1.8 with no data connections built.
    upgradedDoc.setMajorVersion(1);
    upgradedDoc.setMinorVersion(8);

    if (!FeatureFlags.isFeatureFlagEnabled("enableDataConnections")) {
      return new FlowDocContent(upgradedDoc);
    }

    // Collects the query data connections created in this call, keyed by generated UUID; all three
    // node handlers add to it so nodes with matching settings can share one entry.
    Map<String, QueryDataConnection> queryDataConnections = new HashMap<>();

    for (com.vallalor.loom.doc.fileformat.Node node : upgradedDoc.getInputNodes()) {
      // Every input node is cast to InputNode, so any other type in this list would fail with a
      // ClassCastException.
      migrateInputNode(
          (com.vallalor.loom.doc.fileformat.InputNode) node,
          upgradedDoc.getConnections(),
          queryDataConnections);
    }

    for (com.vallalor.loom.doc.fileformat.Node node : upgradedDoc.getOutputNodes()) {
      // WriteToDatabase is tested first because its attributes come from getAttributes rather than
      // a connection-attribute getter; output nodes of neither type are left unchanged.
      if (node instanceof com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase) {
        migrateWriteToDatabaseNode(
            (com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase) node,
            upgradedDoc.getConnections(),
            queryDataConnections);

      } else if (node instanceof ConnectionEnabledOutputNode) {
        migrateConnectionEnabledOutputNode(
            (ConnectionEnabledOutputNode) node,
            upgradedDoc.getConnections(),
            queryDataConnections);
      }
    }

    // Update the new data connections
    List<String> queryDataConnectionIds =
        queryDataConnections.keySet().stream().collect(Collectors.toList());
    // Both the id list and the map are replaced, not merged, so data connections already on the
    // document are dropped; the id order follows HashMap iteration and is not predictable.
    upgradedDoc.setDataConnectionIds(queryDataConnectionIds);
    upgradedDoc.setDataConnections(queryDataConnections);

    return new FlowDocContent(upgradedDoc);
  }

  private void migrateInputNode(
      InputNode node,
      Map<String, DataConnection> userConnections,
      Map<String, QueryDataConnection> queryDataConnections) {
    // A node whose connection id has no matching user connection is left untouched and keeps its
    // old id.
    DataConnection userConnection = userConnections.get(node.getConnectionId());
    if (userConnection == null) {
      return;
    }

    Map<String, String> nodeConnectionAttributes = node.getConnectionAttributes(EMPTY_SCOPE);
    QueryDataConnection queryDataConnection =
        generateQueryDataConnection(nodeConnectionAttributes, userConnection);
    String connectionId = addQueryDataConnection(queryDataConnection, queryDataConnections);

    node.setConnectionId(connectionId);
  }

  private void migrateWriteToDatabaseNode(
      WriteToDatabase node,
      Map<String, DataConnection> userConnections,
      Map<String, QueryDataConnection> queryDataConnections) {
    DataConnection userConnection = userConnections.get(node.getConnectionId());
    if (userConnection == null) {
      return;
    }

    Map<String, String> nodeConnectionAttributes = node.getAttributes(EMPTY_SCOPE);
    QueryDataConnection queryDataConnection =
        generateQueryDataConnection(nodeConnectionAttributes, userConnection);
    String connectionId = addQueryDataConnection(queryDataConnection, queryDataConnections);

    node.setConnectionId(connectionId);
  }

  // These output nodes carry no connection attributes of their own
  private void migrateConnectionEnabledOutputNode(
      ConnectionEnabledOutputNode node,
      Map<String, DataConnection> userConnections,
      Map<String, QueryDataConnection> queryDataConnections) {
    DataConnection userConnection = userConnections.get(node.getConnectionId());
    if (userConnection == null) {
      return;
    }

    QueryDataConnection queryDataConnection =
        generateQueryDataConnection(new HashMap<String, String>(), userConnection);
    String connectionId = addQueryDataConnection(queryDataConnection, queryDataConnections);

    node.setConnectionId(connectionId);
  }

  private QueryDataConnection generateQueryDataConnection(
      Map<String, String> nodeConnectionAttributes, DataConnection<?> userConnection) {

    // Copied so that stripping file keys below never removes entries from the map the node handed
    // in.
    Map<String, String> modifiedConnectionAttributes =
        new HashMap<String, String>(nodeConnectionAttributes);

    // The user connection's class attribute picks which keys stripFilePath removes; a missing
    // class leaves the copy as it is.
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
   * Removes the keys that hold a local file location for file-based connection classes. For
   * example, class msaccess with filename, directory and table keys leaves only table; an unlisted
   * class keeps all keys.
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

    // The candidate takes each existing entry's id before the equals test, so it is compared
    // carrying that id; on a match that id is returned and the candidate is discarded. Two input
    // nodes on the same user connection with equal attributes thus share one entry.
    for (QueryDataConnection queryDataConnection : queryDataConnections.values()) {
      newConnection.setId(queryDataConnection.getId());
      if (newConnection.equals(queryDataConnection)) {
        return queryDataConnection.getId();
      }
    }

    // No match was found, so the candidate is stored under a fresh random UUID, which becomes the
    // node's new connection id.
    String newId = UUID.randomUUID().toString();
    newConnection.setId(newId);
    queryDataConnections.put(newId, newConnection);

    return newId;
  }

  @Override
  public boolean canDowngrade(FlowDocContent flowDoc) {
    check(flowDoc);
    // True only if no node is a PredictionNode or SuperPredictionNode; a document with no nodes
    // can always be downgraded.
    return flowDoc.getContent()
        .getAllNodes().values().stream().allMatch(this::canDowngradeNode);
  }

  private boolean canDowngradeNode(Node node) {
    if (node instanceof PredictionNode || node instanceof SuperPredictionNode) {
      return false;
    }
    return true;
  }

  @Override
  public FlowDocContent downgrade(FlowDocContent flowDoc) {
    check(flowDoc);
    LoomDoc downgradedDoc = flowDoc.getContent();

    downgradedDoc.setMajorVersion(1);
    // Only the version fields change; nodes and data connections are kept as they are.
    downgradedDoc.setMinorVersion(6);

    return new FlowDocContent(downgradedDoc);
  }
}
