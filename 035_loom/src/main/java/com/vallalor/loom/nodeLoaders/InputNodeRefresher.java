/*
 * Refreshes each file-based input-union node in a document, first among the top-level nodes and
 * then inside each container, and writes the rebuilt node maps back into the document. For each
 * such node it resolves the connection, falling back through a query data connection to its base
 * connection, and connects to the server with that connection's attributes. It then merges those
 * attributes with the node's own and lets NodeLoaders rebuild the node. A node whose connection
 * attempt fails is kept unchanged, and the refresh continues.
 */
package com.vallalor.loom.nodeLoaders;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v1.Container;
import com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v2023_2_1.QueryDataConnection;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerParamsPresModel;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputNodeRefresher {
    private static final Logger m_logger = LoggerFactory.getLogger(InputNodeRefresher.class);

    public static void refresh(
        MaestroDocument document, String flowFilePath, FlowEditSession flowEditSession) throws LoomException {
        // Top-level nodes are refreshed first; nested nodes are reached through the container loop
        // below.
        Map<String, Node> normalNodes = document.getLoomDoc().getNodes();
        Map<String, Node> refreshedNodes = refreshInputNodesInLoomDoc(document, normalNodes, flowFilePath, flowEditSession);

        // Go through groups to refresh the inputs
        for (Node node : document.getLoomDoc().getNodes().values()) {
            // Only one level of nesting is visited: the nodes directly inside a container are
            // refreshed, but containers inside a container are not descended into.
            if (node instanceof Container container) {
                Map<String, Node> refreshedNodesInsideGroup = InputNodeRefresher.refreshInputNodesInLoomDoc(
                    document, container.getLoomContainer().getNodes(), flowFilePath, flowEditSession);
                container.getLoomContainer().setNodes(refreshedNodesInsideGroup);
                // Puts the container, now holding its refreshed inner nodes, under its id,
                // replacing the entry from the first pass.
                refreshedNodes.put(container.getId(), container);
            }
        }
        // The document's node map is replaced only after every container is done, so the loop
        // above still iterates the original map.
        document.getLoomDoc().setNodes(refreshedNodes);
    }

    private static Map<String, Node> refreshInputNodesInLoomDoc(
            MaestroDocument document, Map<String, Node> nodes, String flowFilePath, FlowEditSession flowEditSession)
            throws LoomException {
        // A new map is built, so the input map is not modified; nodes that are not file input
        // unions are carried over as they are.
        Map<String, Node> refreshedNodes = new HashMap<>();
        for (Map.Entry<String, Node> entry : nodes.entrySet()) {
            Node node = entry.getValue();
            if (node instanceof LoadFileInputUnion) {
                m_logger.info(String.format("Refresh an input union node: node id -- %s", node.getId()));
                String connectionId = ((LoadInputUnion) node).getConnectionId();
                LoomDoc loomDoc = document.getLoomDoc();
                // Plain connections are tried first; if the id is missing there, it is looked up
                // as a query data connection, and that connection's base connection supplies the
                // attributes.
                DataConnection connection = loomDoc.getConnections().get(connectionId);
                if (connection == null) {
                    QueryDataConnection queryDataConnection =
                        loomDoc.getDataConnections().get(connectionId);
                    connection = loomDoc.getConnections().get(queryDataConnection.getBaseConnectionId());
                }
                // Attribute values are resolved against the document's parameters.
                Map<String, String> globalConnectionAttrs = connection.getConnectionAttributes(loomDoc.getParameters());

                try {
                    ConnectToServerParamsPresModel params = new ConnectToServerParamsPresModel();
                    params.connectionId = connection.getId();
                    params.connectionAttributes = new HashMap<>(globalConnectionAttrs);
                    // Connects before rebuilding; any exception keeps the old node under its key
                    // instead of failing the whole refresh.
                    NativeApiSingleton.getInstance().connectToServer(flowEditSession, params.connectionId, params.connectionAttributes);
                } catch (Exception e) {
                    m_logger.error(String.format(
                        "Failed to connect to server while refreshing input union node: node id -- %s", node.getId()), e);
                    refreshedNodes.put(entry.getKey(), node);
                    continue;
                }

                // Combines the connection-level attributes with the union node's own settings; the
                // result is what NodeLoaders.refresh receives.
                Map<String, String> connectionAttrs = DefaultLoaderUtils.getCombinedConnectionAttributes(
                        globalConnectionAttrs, (LoadInputUnion) node, document.getLoomDoc().getParameters());
                // The returned node replaces the original under the same key.
                node = NodeLoaders.refresh(node, connectionAttrs, flowFilePath, flowEditSession);
            }
            refreshedNodes.put(entry.getKey(), node);
        }
        return refreshedNodes;
    }
}
