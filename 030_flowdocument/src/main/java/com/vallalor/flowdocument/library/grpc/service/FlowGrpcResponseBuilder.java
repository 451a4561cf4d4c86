/*
 * Turns a parsed flow upload and lookup results into protobuf gRPC responses. The main path is
 * createParseFlowUploadResponse. It copies the optional data ids and version from the
 * FlowParseResult and sets the flow type from the document metadata. When a document is present,
 * it maps the document's connections into input FlowDataConnections, then walks every node: input
 * nodes become InputNode entries, and each output node yields both an OutputNode and its own
 * output connection in the same connections map. The incremental flag is computed once across all
 * input nodes and stamped onto every output node.
 */
package com.vallalor.flowdocument.library.grpc.service;

import com.google.common.base.Strings;
import com.vallalor.flowdocument.library.domain.FlowParseResult;
import com.vallalor.flowdocument.v1.FlowDataConnection;
import com.vallalor.flowdocument.v1.FlowType;
import com.vallalor.flowdocument.v1.GetFlowConnectionsForEncryptionAtRestResponse;
import com.vallalor.flowdocument.v1.GetNonSafelistedConnectionsAndNodesResponse;
import com.vallalor.flowdocument.v1.ParseFlowUploadResponse;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.future.WriteToHyper;
import com.vallalor.loom.doc.fileformat.future.WriteToTde;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.PublishExtract;
import com.vallalor.loom.doc.fileformat.v1.WriteToCsv;
import com.vallalor.loom.doc.fileformat.v1.WriteToJson;
import com.vallalor.loom.doc.fileformat.v2019_3_1.PublishDataRole;
import com.vallalor.loom.doc.fileformat.v2020_2_1.RefreshByOutput;
import com.vallalor.loom.doc.fileformat.v2020_2_1.WriteToDatabase;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentMetadata;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.MapUtils;

/**
 * Holds only static, package-level helpers and no state, so each call builds a fresh protobuf
 * builder.
 */
public class FlowGrpcResponseBuilder {

  /**
   * Both lists are appended to the repeated fields in the order given; empty lists leave the
   * fields empty.
   */
  static GetNonSafelistedConnectionsAndNodesResponse createInvalidConnectionsAndNodesResponse(
      List<String> invalidConnectionIds, List<String> invalidNodeIds) {
    GetNonSafelistedConnectionsAndNodesResponse.Builder builder =
        GetNonSafelistedConnectionsAndNodesResponse.newBuilder();
    builder.addAllInvalidFlowConnectionIds(invalidConnectionIds);
    builder.addAllInvalidFlowNodeIds(invalidNodeIds);
    return builder.build();
  }

  /**
   * Every map entry is copied into the proto map field, keyed by connection id.
   */
  static GetFlowConnectionsForEncryptionAtRestResponse createCryptoFlowConnectionsResponse(
      Map<String, String> flowCryptoConnections) {
    GetFlowConnectionsForEncryptionAtRestResponse.Builder resp =
        GetFlowConnectionsForEncryptionAtRestResponse.newBuilder();
    resp.putAllConnectionIdsToDataIds(flowCryptoConnections);
    return resp.build();
  }

  /**
   * Each optional id and the version are set only when non-null, because protobuf setters reject
   * null; a missing value is left at the proto default.
   */
  static ParseFlowUploadResponse createParseFlowUploadResponse(FlowParseResult parseResult)
      throws InvalidMaestroDocumentException {
    ParseFlowUploadResponse.Builder resultBuilder = ParseFlowUploadResponse.newBuilder();
    MaestroDocument document = parseResult.getDocument();

    String flowGraphDataId = parseResult.getFlowGraphDataId();
    if (flowGraphDataId != null) {
      resultBuilder.setFlowGraphImageDataId(flowGraphDataId);
    }

    String reducedDataId = parseResult.getFlowReducedDataId();
    if (reducedDataId != null) {
      resultBuilder.setFlowReducedDataId(reducedDataId);
    }

    String flowThumbnailDataId = parseResult.getFlowThumbnailDataId();
    if (flowThumbnailDataId != null) {
      resultBuilder.setFlowThumbnailDataId(flowThumbnailDataId);
    }

    String flowDocVersion = parseResult.getDocumentVersion();
    if (flowDocVersion != null) {
      resultBuilder.setFlowVersion(flowDocVersion);
    }

    // getFlowType returns NA when there is no document or metadata.
    resultBuilder.setFlowType(getFlowType(document));

    // Without a document, the response carries only the ids, the version and FlowType.NA, with no
    // connections or nodes.
    if (document != null) {
      LoomDoc loomDoc = document.getLoomDoc();
      addInputConnectionsToResult(loomDoc, resultBuilder, parseResult);
      // The flag is computed before the nodes are mapped, so every output node receives the same
      // value.
      boolean isIncrementalEnabled =
          getIsIncrementalEnabled(loomDoc.getAllNodes().values(), loomDoc.getNodeProperties());
      // Runs after the input connections are added, so an output connection whose id equals an
      // input connection's map key replaces that entry.
      addNodesToResult(
          loomDoc.getParameters(),
          loomDoc.getAllNodes().values(),
          isIncrementalEnabled,
          resultBuilder);
    }

    return resultBuilder.build();
  }

  /**
   * Returns TFLX for a packaged document and TFL otherwise; a null document or null metadata gives
   * NA.
   */
  static FlowType getFlowType(final MaestroDocument document) {
    if (document == null) {
      return FlowType.NA;
    }

    final MaestroDocumentMetadata metadata = document.getMetadata();
    if (metadata == null) {
      return FlowType.NA;
    }

    return metadata.getIsPackagedMaestroDocument() ? FlowType.TFLX : FlowType.TFL;
  }

  /**
   * Builds an Input-type FlowDataConnection from one document connection, with attributes resolved
   * against the document's parameters.
   */
  static FlowDataConnection mapLoomConnectionToFlowConnection(
      LoomDoc doc, DataConnection connection) throws InvalidMaestroDocumentException {
    Map<String, String> loomAttrs = connection.getConnectionAttributes(doc.getParameters());

    FlowDataConnection.Builder dataConnectionBuilder = FlowDataConnection.newBuilder();
    final String fileName = loomAttrs.get("filename");
    final String portAttribute = loomAttrs.get("port");

    final String uniqueId = connection.getId();

    // The filename attribute serves as the database name; only when it is null or empty is the
    // name looked up via DomainConversion.
    String dbName = fileName;
    // without a filename, look up the database name from the connection attributes
    if (Strings.isNullOrEmpty(dbName)) {
      dbName =
          DomainConversion.getDbNameInConnectionAttr(
              doc, loomAttrs, uniqueId, connection.getName().getNativeParameter());
    }
    // Name and id are both the connection's own id, not its display name.
    dataConnectionBuilder.setName(uniqueId);
    dataConnectionBuilder.setId(uniqueId);

    final String tableName = loomAttrs.get("tablename");
    if (tableName != null) {
      dataConnectionBuilder.setTableName(tableName);
    }

    final String databaseClass = loomAttrs.get("class");
    if (databaseClass != null) {
      dataConnectionBuilder.setDatabaseClass(databaseClass);
    }

    if (dbName != null) {
      dataConnectionBuilder.setDatabaseName(dbName);
    }

    final String serverName = loomAttrs.get("server");
    if (serverName != null) {
      dataConnectionBuilder.setServer(serverName);
    }

    final String userName = loomAttrs.get("username");
    if (userName != null) {
      dataConnectionBuilder.setUsername(userName);
    }

    // The port is parsed as an unsigned base-10 int, so "5432" becomes 5432; a value such as "-1"
    // or "abc" throws NumberFormatException out of this method.
    if (!Strings.isNullOrEmpty(portAttribute)) {
      // note: the port attribute is stored as a string but is set as an integer
      final int parsedPort = Integer.parseUnsignedInt(portAttribute, 10);
      dataConnectionBuilder.setNumber(parsedPort);
    }

    // The full attribute map is also copied, so values like filename and port appear both as typed
    // fields and as raw attributes.
    dataConnectionBuilder.putAllConnectionAttributes(loomAttrs);

    // For some connections extra attributes are added beyond the connection attributes
    Map<String, String> extraAttrs =
        DomainConversion.appendMoreAttributesIfNecessary(doc, connection);
    // Extra attributes are put after the base ones, so an extra key with the same name overwrites
    // the base value.
    if (!extraAttrs.isEmpty()) {
      dataConnectionBuilder.putAllConnectionAttributes(extraAttrs);
    }

    dataConnectionBuilder.setConnectionType(
        com.vallalor.flowdocument.v1.FlowDataConnection.FlowDataConnectionType.Input);

    return dataConnectionBuilder.build();
  }

  /**
   * Adds the parse result's connection ids as given, then maps each document connection under its
   * map key rather than its getId() value.
   */
  static void addInputConnectionsToResult(
      LoomDoc loomDoc,
      ParseFlowUploadResponse.Builder resultBuilder,
      FlowParseResult parseResult)
      throws InvalidMaestroDocumentException {
    // add the ids of the connections used in the flow
    resultBuilder.addAllConnectionIdsUsedInFlow(parseResult.getConnectionIdsUsedInFlow());
    // map the document's connections and add them to the result
    for (var entry : loomDoc.getConnections().entrySet()) {
      // A null or empty resolved attribute map means the connection is left out of the response
      // entirely.
      if (MapUtils.isEmpty(entry.getValue().getConnectionAttributes(loomDoc.getParameters()))) {
        // skip connections without attributes
        continue;
      }
      resultBuilder.putFlowConnections(
          entry.getKey(), mapLoomConnectionToFlowConnection(loomDoc, entry.getValue()));
    }
  }

  /**
   * Walks the nodes in collection order. Only input and output base types produce response
   * entries; all other node types are ignored.
   */
  static void addNodesToResult(
      final ParameterScope parameterScope,
      Collection<com.vallalor.loom.doc.fileformat.Node> nodes,
      boolean isIncrementalEnabled,
      ParseFlowUploadResponse.Builder resultBuilder)
      throws InvalidMaestroDocumentException {
    for (com.vallalor.loom.doc.fileformat.Node node : nodes) {
      switch (node.getBaseType()) {
        case input:
          com.vallalor.flowdocument.v1.InputNode.Builder inputNodeBuilder =
              com.vallalor.flowdocument.v1.InputNode.newBuilder();
          inputNodeBuilder
              .setId(node.getId())
              .setConnectionId(((com.vallalor.loom.doc.fileformat.InputNode) node).getConnectionId());

          String nodeName = node.getName();
          if (nodeName != null) {
            inputNodeBuilder.setName(nodeName);
          }

          resultBuilder.addInputNodes(inputNodeBuilder.build());
          break;
        case output:
          // Each output node gets its own connection entry, keyed by that connection's id, which
          // links the node to it.
          FlowDataConnection outputConnection =
              createOutputDataConnection(parameterScope, (OutputNode) node);
          resultBuilder.putFlowConnections(outputConnection.getId(), outputConnection);

          com.vallalor.flowdocument.v1.OutputNode.Builder outputNodeBuilder =
              com.vallalor.flowdocument.v1.OutputNode.newBuilder();
          outputNodeBuilder
              .setId(node.getId())
              .setConnectionId(outputConnection.getId())
              .setIsIncrementEnabled(isIncrementalEnabled);

          // The node's name comes from its output connection, so a publish node shows its
          // datasource or data role name when one is set.
          String outputConnectionName = outputConnection.getName();
          if (outputConnectionName != null) {
            outputNodeBuilder.setName(outputConnectionName);
          }

          resultBuilder.addOutputNodes(outputNodeBuilder.build());
          break;
          // Other node types (aggregate nodes, join nodes, etc) are not handled
        default:
          break;
      }
    }
  }

  /**
   * The database class and name are chosen by the first matching instanceof branch; for example, a
   * PublishExtract whose datasource name is null falls back to the node name with class
   * tableau-server-site. Unmatched output types get class FlowOutput.
   */
  static FlowDataConnection createOutputDataConnection(
      final ParameterScope parameterScope, OutputNode node)
      throws InvalidMaestroDocumentException {
    FlowDataConnection.Builder dataConnectionBuilder = FlowDataConnection.newBuilder();

    String name;
    String dbClass;

    // Publish nodes use a parameterised name when present and also carry a server URL, which the
    // file and database outputs do not.
    if (node instanceof PublishExtract publishExtractNode) {
      name =
          publishExtractNode.getDatasourceName() == null
              ? node.getName()
              : publishExtractNode.getDatasourceName().getNativeParameter();
      dbClass = "tableau-server-site";
      setServerUrl(dataConnectionBuilder, publishExtractNode.getServerUrl());
    } else if (node instanceof PublishDataRole publishDataRoleNode) {
      name =
          publishDataRoleNode.getDataRoleName() == null
              ? node.getName()
              : publishDataRoleNode.getDataRoleName().getNativeParameter();
      dbClass = "tableau-server-site";
      setServerUrl(dataConnectionBuilder, publishDataRoleNode.getServerUrl());
    } else if (node instanceof WriteToCsv) {
      name = node.getName();
      dbClass = "csv";
    } else if (node instanceof WriteToJson) {
      name = node.getName();
      dbClass = "json";
    } else if (node instanceof WriteToHyper) {
      name = node.getName();
      dbClass = "hyper";
    } else if (node instanceof WriteToTde) {
      name = node.getName();
      dbClass = "dataengine";
    } else if (node instanceof WriteToDatabase) {
      name = node.getName();
      dbClass = "WriteToDatabase";
      // WriteToDatabase is the only branch that takes the connection id from the node; every other
      // branch leaves the id empty until the check below.
      dataConnectionBuilder.setId(((WriteToDatabase) node).getConnectionId());
    } else {
      name = node.getName();
      dbClass = "FlowOutput";
    }

    if (name != null) {
      dataConnectionBuilder.setName(name);
    }

    if (dbClass != null) {
      dataConnectionBuilder.setDatabaseClass(dbClass);
    }

    String nodeDbName = DomainConversion.getDbName(parameterScope, node);
    if (nodeDbName != null) {
      dataConnectionBuilder.setDatabaseName(nodeDbName);
    }

    // An empty id is replaced with a random UUID, so parsing the same flow twice gives different
    // output connection ids for all types except a WriteToDatabase node with a non-empty
    // connection id.
    if (Strings.isNullOrEmpty(dataConnectionBuilder.getId())) {
      dataConnectionBuilder.setId(UUID.randomUUID().toString());
    }
    dataConnectionBuilder.setConnectionType(FlowDataConnection.FlowDataConnectionType.Output);

    return dataConnectionBuilder.build();
  }

  /**
   * Sets the server only when the parameter and its native value are both non-null; otherwise the
   * field keeps its proto default.
   */
  static void setServerUrl(
      FlowDataConnection.Builder dataConnectionBuilder, StringParameter inputServerUrl) {
    final String serverUrl = inputServerUrl == null ? null : inputServerUrl.getNativeParameter();
    if (serverUrl != null) {
      dataConnectionBuilder.setServer(serverUrl);
    }
  }

  /**
   * Returns true as soon as any input node has a RefreshByOutput among its properties. Non-input
   * nodes, nodes without a property entry, and a null properties map all count as not incremental,
   * so an empty node collection gives false.
   */
  static boolean getIsIncrementalEnabled(
      final Collection<Node> nodes, final Map<String, Map<String, NodeProperty>> nodeProperties) {
    for (final Node node : nodes) {
      if (node.getBaseType().equals(NodeBaseType.input)
          && nodeProperties != null
          && nodeProperties.containsKey(node.getId())) {
        for (final NodeProperty nodeProperty : nodeProperties.get(node.getId()).values()) {
          if (nodeProperty instanceof RefreshByOutput) {
            return true;
          }
        }
      }
    }

    return false;
  }
}
