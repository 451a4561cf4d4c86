/*
 * Holds one flow's contents in mutable maps and lists: a parameter scope, initial node ids, nodes
 * keyed by id, two kinds of connection keyed by id with their own id lists, nested NodeProperty
 * maps and an optional extensibility map. Getters hand out the live collections and setters return
 * this for chaining. Jackson writes the @JsonProperty getters and skips the @JsonIgnore views that
 * derive node lists from nodes. @Valid makes Jakarta Validation descend into the annotated
 * collections.
 */
package com.vallalor.loom.doc.fileformat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.validators.NodeIdValidator;
import com.vallalor.loom.doc.docutils.LoomContainerUtils;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2020_3_3.Group;
import com.vallalor.loom.doc.fileformat.v2023_2_1.QueryDataConnection;
import com.vallalor.loom.doc.versioning.SerializeWithDocumentFeature;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LoomContainer {
    ParameterScope parameters = new ParameterScope();
    List<String> initialNodes = new ArrayList<>();

    Map<String, Node> nodes = new HashMap<>();
    Map<String, DataConnection> connections = new HashMap<>();
    Map<String, QueryDataConnection> dataConnections = new HashMap<>();
    /**
     * These id lists are kept apart from the keys of connections and dataConnections; nothing here
     * adds or removes ids when those maps change.
     */
    List<String> connectionIds = new ArrayList<>();
    List<String> dataConnectionIds = new ArrayList<>();
    Map<String, Map<String, NodeProperty>> nodeProperties = new HashMap<>();

    /**
     * Unlike the other collections it has no initial value, so it is null until setExtensibility
     * is called.
     */
    Map<String, Map<String, String>> extensibility;

    @JsonProperty
    public List<String> getInitialNodes() {
        return initialNodes;
    }
    public LoomContainer setInitialNodes(List<String> initialNodes) {
        this.initialNodes = initialNodes;
        return this;
    }
    /**
     * Appends to whatever list is currently held, including one passed in through setInitialNodes.
     */
    public LoomContainer addInitialNode(String nodeId) {
        this.initialNodes.add(nodeId);
        return this;
    }

    @Valid
    @NodeIdValidator
    @JsonProperty
    public Map<String, Node> getNodes() {
        return nodes;
    }

    //all nodes, including ones inside of Group nodes
    @JsonIgnore
    public Map<String, Node> getAllNodes() {
        // Flattens one level only: top-level entries are copied first, then members of each
        // top-level Group are added under their own getId(), which may overwrite a key already
        // present. Example: top level {A, G} with G holding {B, C} gives {A, G, B, C}; a group
        // inside G appears as a node, but its members are not added.
        Map<String, Node> flattenedNodeMap = new HashMap<>();
        flattenedNodeMap.putAll(nodes);
        for (Node node : nodes.values()) {
            if (node instanceof Group) {
                Map<String, Node> nodesInsideOfGroup = ((Group) node).getLoomContainer().getNodes();
                for (Node nodeInsideGroup: nodesInsideOfGroup.values()){
                    flattenedNodeMap.put(nodeInsideGroup.getId(), nodeInsideGroup);
                }
            }
        }
        return flattenedNodeMap;
    }

    @JsonIgnore
    public List<Node> getInputNodes() {
        // Passes only the top-level nodes map, so nodes inside groups are not searched.
        return LoomContainerUtils.getAllNodesByBaseType(nodes, NodeBaseType.input);
    }


    @JsonIgnore
    public List<Node> getOutputNodes() {
        return LoomContainerUtils.getAllNodesByBaseType(nodes, NodeBaseType.output);
    }

    /* a modified version of getNodes that unpackages group nodes when present */
    @JsonIgnore
    public Map<String, Node> getFlattenedNodeMap() {
        // Starts from the live nodes map and, for each Group found among the original top-level
        // values, feeds the current result and that group's id into ungroupSingleGroupNode, so
        // each call sees the previous call's output. The values iterator is created once, so
        // reassigning currNodes does not change which nodes are visited. With no groups it returns
        // the live nodes map itself, not a copy.
        Map<String, Node> currNodes = getNodes();
        for (Node node : currNodes.values()) {
            if (node instanceof Group) {
                Group group = (Group) node;
                currNodes = LoomContainerUtils.ungroupSingleGroupNode(currNodes, group.getId());
            }
        }
        return currNodes;
    }


    public LoomContainer setNodes(Map<String, Node> nodes) {
        this.nodes = nodes;
        return this;
    }
    /**
     * Stores the node under the given key; nothing here checks that the key matches node.getId().
     */
    public LoomContainer setNode(String nodeId, Node node) {
        this.nodes.put(nodeId, node);
        return this;
    }

    @JsonProperty
    public ParameterScope getParameters() {
        return parameters;
    }

    public LoomContainer setParameters(ParameterScope parameters) {
        this.parameters = parameters;
        return this;
    }

    @Valid
    @JsonProperty
    public Map<String, DataConnection> getConnections() {
        return connections;
    }

    public LoomContainer setConnections(Map<String, DataConnection> connections) {
        this.connections = connections;
        return this;
    }

    public LoomContainer setConnection(String connectionId, DataConnection connection) {
        this.connections.put(connectionId, connection);
        return this;
    }

    @Valid
    @JsonProperty
    public Map<String, QueryDataConnection> getDataConnections() {
        return dataConnections;
    }

    public LoomContainer setDataConnections(Map<String, QueryDataConnection> dataConnections) {
        this.dataConnections = dataConnections;
        return this;
    }

    public LoomContainer setDataConnection(String connectionId, QueryDataConnection dataConnection) {
        this.dataConnections.put(connectionId, dataConnection);
        return this;
    }

    @Valid
    @JsonProperty 
    @SerializeWithDocumentFeature(id = "document.v2019_1_3.Flow" )
    public Map<String, Map<String, NodeProperty>> getNodeProperties() {
        return nodeProperties;
    }

    public LoomContainer setNodeProperties(Map<String, Map<String, NodeProperty>> nodeProperties) {
        this.nodeProperties = nodeProperties;
        return this;
    }

    @JsonProperty
    public List<String> getConnectionIds() {
        return connectionIds;
    }

    public LoomContainer setConnectionIds(List<String> connectionIds) {
        this.connectionIds = connectionIds;
        return this;
    }

    public LoomContainer addConnectionId(String connectionId) {
        this.connectionIds.add(connectionId);
        return this;
    }

    @JsonProperty
    public List<String> getDataConnectionIds() {
        return dataConnectionIds;
    }

    public LoomContainer setDataConnectionIds(List<String> dataConnectionIds) {
        this.dataConnectionIds = dataConnectionIds;
        return this;
    }

    public LoomContainer addDataConnectionId(String dataConnectionId) {
        this.dataConnectionIds.add(dataConnectionId);
        return this;
    }

    @Valid
    @JsonProperty 
    @SerializeWithDocumentFeature(id = "document.v2019_2_2.flow" )
    public Map<String, Map<String, String>> getExtensibility() {
        return extensibility;
    }

    public LoomContainer setExtensibility(Map<String, Map<String, String>> extensibility) {
        this.extensibility = extensibility;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoomContainer that)) {
            return false;
        }
        // Connections, data connections and the two connection id lists take no part, so
        // containers that differ only there are equal; hashCode uses the same five fields.
        return Objects.equals(this.parameters, that.parameters) &&
            Objects.equals(this.initialNodes, that.initialNodes) &&
            Objects.equals(this.nodes, that.nodes) &&
            Objects.equals(this.nodeProperties, that.nodeProperties) &&
            Objects.equals(this.extensibility, that.extensibility);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parameters, initialNodes, nodes, nodeProperties, extensibility);
    }

}
