/*
 * Rewrites every connection id in a flow document so it is specific to one orchestration run, by
 * appending '#' and the run id, and rewrites the keys of a separate connection-info map the same
 * way. updateConnectionIdsToFlowRuntimeConnectionIds drives the work. It builds the old-to-new id
 * map from the document's connection id and data connection id lists, then rewrites the document's
 * connection maps, id lists, nodes and prediction settings, and finally the info map. The id map,
 * the rewritten document and the rewritten info map are instance state filled by that call, so the
 * getters return null until it has run. The document passed in is changed in place, and that same
 * object is returned as the updated document.
 */
package com.vallalor.loom.floworchestration.utils;

import com.vallalor.loom.doc.fileformat.ConnectionEnabledOutputNode;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v1.Container;
import com.vallalor.loom.doc.fileformat.v2021_1_3.PredictionNode;
import com.vallalor.loom.doc.fileformat.v2021_1_3.PredictionSettings;
import com.vallalor.loom.doc.fileformat.v2021_1_3.SalesforcePredictionSettings;
import com.vallalor.loom.doc.fileformat.v2021_1_3.SuperPredictionNode;
import com.vallalor.loom.doc.fileformat.v2023_2_1.QueryDataConnection;
import com.vallalor.loom.floworchestration.exceptions.FlowRuntimeConnectionIdNotFoundException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowRuntimeConnectionIdGenerator {
    private static final Logger logger = LoggerFactory.getLogger(FlowRuntimeConnectionIdGenerator.class);
    /**
     * This run id is appended to every original connection id to make it run-specific.
     */
    private final String flowOrchestrationId;

    /**
     * The key is an original connection id and the value is its run-specific id. It is built once
     * per update call and replaced on the next call.
     */
    private Map<String, String> oldConnectionIdToNewConnectionIdMap;
    private LoomDoc updatedLoomDoc;
    private Map<String, Map<String, String>> updatedConnectionInfoMap;

    public FlowRuntimeConnectionIdGenerator(String flowOrchestrationId) {
        this.flowOrchestrationId = flowOrchestrationId;

        this.oldConnectionIdToNewConnectionIdMap = null;
        this.updatedLoomDoc = null;
        this.updatedConnectionInfoMap = null;
    }

    public LoomDoc getUpdatedLoomDoc() {
        return updatedLoomDoc;
    }

    public Map<String, Map<String, String>> getUpdatedConnectionInfoMap() {
        return updatedConnectionInfoMap;
    }

    /**
     * Every id referenced by the document's connection maps, query base connections or nodes must
     * appear in one of the two id lists. Otherwise a lookup throws
     * FlowRuntimeConnectionIdNotFoundException partway through, leaving the document partly
     * rewritten and the updated fields as they were before.
     */
    public void updateConnectionIdsToFlowRuntimeConnectionIds(LoomDoc originalLoomDoc, Map<String, Map<String, String>> originalConnectionInfoMap) throws FlowRuntimeConnectionIdNotFoundException {
        // Both lists are merged so base connections and query data connections share one id space.
        List<String> allConnectionIds = new ArrayList<>(originalLoomDoc.getConnectionIds());
        allConnectionIds.addAll(originalLoomDoc.getDataConnectionIds());

        // Generate the id map for flow runtime connection ids.
        generateConnectionIdMap(allConnectionIds);

        // Loop through all connection ids in the loom doc and replace the connection id.
        updatedLoomDoc = updateLoomDoc(originalLoomDoc);

        // Loop through the connection info map and replace the connection ids.
        updatedConnectionInfoMap = updateConnectionInfoMap(originalConnectionInfoMap);
    }

    /**
     * This requires a prior update call; before it, the map is null and this call throws
     * NullPointerException.
     */
    public Collection<String> getFlowRuntimeConnectionIds() {
        return oldConnectionIdToNewConnectionIdMap.values();
    }

    /**
     * Reverses the mapping by scanning every entry; with run id run1, the input a#run1 gives a. An
     * id that is not found, or any id passed before an update call, is returned unchanged.
     */
    public String getOriginalConnectionId(String flowRuntimeConnectionId) {
        if (oldConnectionIdToNewConnectionIdMap != null) {
            for (Map.Entry<String, String> entry : oldConnectionIdToNewConnectionIdMap.entrySet()) {
                if (entry.getValue().equals(flowRuntimeConnectionId)) {
                    return entry.getKey();
                }
            }
        }
        return flowRuntimeConnectionId;
    }

    private void generateConnectionIdMap(List<String> originalConnectionIds) {
        // Duplicated original connection ids are logged and mapped only once
        Map<String, Long> originalConnectionIdsCounter = originalConnectionIds.stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
        // Counting each id first lets duplicates be found by comparing sizes. For [a, b, a] the
        // counts are {a=2, b=1}: two keys against three entries, so a is reported. An id listed
        // both as a connection and as a data connection also counts as a duplicate.
        Set<String> uniqueOriginalConnectionIds = originalConnectionIdsCounter.keySet();
        if (uniqueOriginalConnectionIds.size() < originalConnectionIds.size()) {
            List<String> duplicatedConnectionIds = originalConnectionIdsCounter
                    .entrySet()
                    .stream()
                    .filter(entry -> (entry.getValue() > 1))
                    .map(entry -> entry.getKey())
                    .collect(Collectors.toList());
            // This holds whenever the sizes differ, since some id must then have a count above
            // one; it is checked only when assertions are enabled.
            assert (duplicatedConnectionIds.size() > 0);
            logger.warn("Duplicated connection IDs {} found in flow run {}", String.join(",", duplicatedConnectionIds), this.flowOrchestrationId);
        }

        // The map is built from unique keys, so toMap never meets a duplicate key; with run id
        // run1, a maps to a#run1.
        this.oldConnectionIdToNewConnectionIdMap = uniqueOriginalConnectionIds.stream().collect(Collectors.toMap(
                connectionId -> connectionId,
                connectionId -> String.format("%s#%s", connectionId, this.flowOrchestrationId))
        );
    }

    /**
     * Every rewrite goes through this lookup. An id missing from the map therefore stops the whole
     * update with an exception carrying the original id, rather than being left unchanged.
     */
    private String getFlowRuntimeConnectionId(String originalConnectionId) throws FlowRuntimeConnectionIdNotFoundException {
        String flowRuntimeConnectionId = oldConnectionIdToNewConnectionIdMap.getOrDefault(originalConnectionId, null);
        if (flowRuntimeConnectionId == null) {
            throw new FlowRuntimeConnectionIdNotFoundException(
                    new ServerStatusInfo(
                            new TableauErrorCode(-93701938), TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT),
                    originalConnectionId
            );
        }
        return flowRuntimeConnectionId;
    }

    /**
     * Each step builds a new collection keyed by the new ids and sets it back. The map keys are
     * the ids themselves, so they must change along with the id stored in each value.
     */
    private LoomDoc updateLoomDoc(LoomDoc loomDoc) throws FlowRuntimeConnectionIdNotFoundException {
        // Update the connection ids in loomDoc nodes
        // Find if there is any container node
        // If so, needs to go through the nodes within and update the connection ids as well

        // a. Update the connections list
        Map<String, DataConnection> updatedConnections = new HashMap<>();
        for (Map.Entry<String, DataConnection> entry : loomDoc.getConnections().entrySet()) {
            String oldConnectionId = entry.getKey();
            DataConnection dataConnection = entry.getValue();
            String flowRuntimeConnectionId = getFlowRuntimeConnectionId(oldConnectionId);
            // The connection object is changed and reused, so its id field and its new map key
            // stay equal.
            dataConnection.setId(flowRuntimeConnectionId);
            updatedConnections.put(flowRuntimeConnectionId, dataConnection);
        }
        loomDoc.setConnections(updatedConnections);

        // b. Update the connection id list
        List<String> updatedConnectionIds = new ArrayList<>();
        for (String oldConnectionId : loomDoc.getConnectionIds()) {
            String flowRuntimeConnectionId = getFlowRuntimeConnectionId(oldConnectionId);
            updatedConnectionIds.add(flowRuntimeConnectionId);
        }
        loomDoc.setConnectionIds(updatedConnectionIds);

        // c. Update the connection ids in the data connection (query) list
        Map<String, QueryDataConnection> updatedDataConnections = new HashMap<>();
        for (Map.Entry<String, QueryDataConnection> entry : loomDoc.getDataConnections().entrySet()) {
            String oldConnectionId = entry.getKey();
            QueryDataConnection queryDataConnection = entry.getValue();
            String flowRuntimeConnectionId = getFlowRuntimeConnectionId(oldConnectionId);
            queryDataConnection.setId(flowRuntimeConnectionId);
            // A query connection also points at a base connection, and that id is rewritten too so
            // the reference still matches the renamed base connection from step a.
            String flowRuntimeBaseConnectionId = getFlowRuntimeConnectionId(queryDataConnection.getBaseConnectionId());
            queryDataConnection.setBaseConnectionId(flowRuntimeBaseConnectionId);
            updatedDataConnections.put(flowRuntimeConnectionId, queryDataConnection);
        }
        loomDoc.setDataConnections(updatedDataConnections);

        // d. Update the data connection id list
        List<String> updatedDataConnectionIds = new ArrayList<>();
        for (String oldConnectionId : loomDoc.getDataConnectionIds()) {
            String flowRuntimeConnectionId = getFlowRuntimeConnectionId(oldConnectionId);
            updatedDataConnectionIds.add(flowRuntimeConnectionId);
        }
        loomDoc.setDataConnectionIds(updatedDataConnectionIds);

        // Update nodes with the same connection ids
        // It needs to go through the nodes and the nodes in the container node.
        Map<String, Node> oldNodes = loomDoc.getNodes();
        Map<String, Node> updatedNodes = new HashMap<>();
        for (Map.Entry<String, Node> entry : oldNodes.entrySet()) {
            String nodeId = entry.getKey();
            Node node = entry.getValue();
            // d.1 If this is a container node, replace the connection id in the nodes within the container.
            if (node instanceof Container) {
                // Only one level of nesting is handled: nodes inside this container are rewritten,
                // but a container nested inside it is not searched.
                Container container = (Container) node;
                Map<String, Node> oldNodesInContainer = container.getLoomContainer().getNodes();
                Map<String, Node> updatedNodesInContainer = new HashMap<>();
                // Update the connection ids within each node in the container
                for (Map.Entry<String, Node> innerEntry : oldNodesInContainer.entrySet()) {
                    String nodeIdFromContainer = innerEntry.getKey();
                    Node nodeFromContainer = innerEntry.getValue();

                    setConnectionIdForNode(updatedNodesInContainer, nodeIdFromContainer, nodeFromContainer);
                }
                // The inner map is replaced only after all its nodes succeed, but the nodes
                // themselves were already changed in place.
                container.getLoomContainer().setNodes(updatedNodesInContainer);
            }

            // d.2 Replace the connection id of the node itself.
            setConnectionIdForNode(updatedNodes, nodeId, node);
        }
        // Node ids are unchanged; only the nodes' connection ids differ, so the new map has the
        // same keys as the old one.
        loomDoc.setNodes(updatedNodes);
        return loomDoc;
    }

    /**
     * Dispatches on the node's type. Input nodes and connection-enabled output nodes carry a
     * connection id directly, prediction nodes carry it inside their settings, and a super
     * prediction node wraps a prediction node as its action node. Other node types pass through
     * untouched, and every node is put into updatedNodes under its original id.
     */
    private void setConnectionIdForNode(Map<String, Node> updatedNodes, String nodeId, Node node) throws FlowRuntimeConnectionIdNotFoundException {
        // Update the input nodes with connection ids
        if (node instanceof InputNode) {
            InputNode inputNode = (InputNode) node;
            String oldConnectionId = inputNode.getConnectionId();
            String flowRuntimeConnectionId = getFlowRuntimeConnectionId(oldConnectionId);
            inputNode.setConnectionId(flowRuntimeConnectionId);
        } else if (node instanceof ConnectionEnabledOutputNode) {
            // Update the output nodes with connection ids
            ConnectionEnabledOutputNode outputNode = (ConnectionEnabledOutputNode) node;
            String oldConnectionId = outputNode.getConnectionId();
            String flowRuntimeConnectionId = getFlowRuntimeConnectionId(oldConnectionId);
            outputNode.setConnectionId(flowRuntimeConnectionId);
        } else if (node instanceof PredictionNode) {
            rewritePredictionNode((PredictionNode) node);
        } else if (node instanceof SuperPredictionNode) {
            SuperPredictionNode superPredictionNode = (SuperPredictionNode) node;
            PredictionNode innerPredictionNode = (PredictionNode) superPredictionNode.getActionNode();
            rewritePredictionNode(innerPredictionNode);
        }
        updatedNodes.put(nodeId, node);
    }

    /**
     * Only one settings subtype holds a connection id, and other settings are left as they are.
     * The settings object is rebuilt with every other field copied across, then set back on the
     * node.
     */
    private void rewritePredictionNode(PredictionNode node) throws FlowRuntimeConnectionIdNotFoundException {
        PredictionNode predictionNode = node;
        PredictionSettings settings = predictionNode.getPredictionSettings();
        // Do the actual replacement of the connection id
        if (settings instanceof SalesforcePredictionSettings) {
            SalesforcePredictionSettings salesforceSettings = (SalesforcePredictionSettings) settings;
            String oldConnectionId = salesforceSettings.getConnectionId();
            String flowRuntimeConnectionId = getFlowRuntimeConnectionId(oldConnectionId);
            // Build new settings carrying the flow runtime connection id
            SalesforcePredictionSettings updatedSettings = new SalesforcePredictionSettings(
                    salesforceSettings.getPredictionDefinition(),
                    salesforceSettings.getOutcomeName(),
                    salesforceSettings.getTopPredictors(),
                    salesforceSettings.getTopImprovements(),
                    flowRuntimeConnectionId,
                    salesforceSettings.getFieldMappings()
            );
            predictionNode.setPredictionSettings(updatedSettings);
        }
    }

    /**
     * Ids known from the document are renamed, and all other entries are copied under their
     * original key. The inner maps are put in as the same objects, not copies.
     */
    private Map<String, Map<String, String>> updateConnectionInfoMap(Map<String, Map<String, String>> oldConnectionInfoMap) throws FlowRuntimeConnectionIdNotFoundException {
        Map<String, Map<String, String>> updatedConnectionInfoMap = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> entry : oldConnectionInfoMap.entrySet()) {
            String originalConnectionId = entry.getKey();
            // Connection ids not known to the loom doc are kept unchanged
            if (oldConnectionIdToNewConnectionIdMap.containsKey(originalConnectionId)) {
                updatedConnectionInfoMap.put(getFlowRuntimeConnectionId(originalConnectionId), entry.getValue());
            } else {
                updatedConnectionInfoMap.put(originalConnectionId, entry.getValue());
            }
        }
        return updatedConnectionInfoMap;
    }
}
