package com.vallalor.loom.doc.docutils;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.NodeEdge;
import com.vallalor.loom.doc.fileformat.v2020_3_3.Group;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Helpers over the node map of a flow container.
 */
public final class LoomContainerUtils {
    private LoomContainerUtils() {
    }

    /**
     * The nodes of the map whose base type is the given one.
     */
    public static List<Node> getAllNodesByBaseType(Map<String, Node> nodes, NodeBaseType baseType) {
        return nodes.values().stream()
                    .filter(node -> node != null && node.getBaseType() == baseType)
                    .collect(Collectors.toList());
    }

    /**
     * A new node map in which the group is replaced by the nodes it holds. A node whose edges lead
     * into the group is given edges to the group's initial nodes instead (the node itself is
     * updated); the given map is left unchanged.
     */
    public static Map<String, Node> ungroupSingleGroupNode(Map<String, Node> nodes, String groupId) {
        Node groupNode = nodes.get(groupId);
        if (!(groupNode instanceof Group)) {
            return nodes;
        }
        Group group = (Group) groupNode;
        List<String> groupEntries = group.getLoomContainer().getInitialNodes();

        Map<String, Node> result = new LinkedHashMap<>();
        for (Map.Entry<String, Node> entry : nodes.entrySet()) {
            if (!entry.getKey().equals(groupId)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        result.putAll(group.getLoomContainer().getNodes());

        for (Node node : result.values()) {
            if (node.getNextNodes() == null
                    || node.getNextNodes().stream().noneMatch(edge -> groupId.equals(edge.nextNodeId))) {
                continue;
            }
            List<NodeEdge> edges = new ArrayList<>();
            for (NodeEdge edge : node.getNextNodes()) {
                if (!groupId.equals(edge.nextNodeId)) {
                    edges.add(edge);
                } else {
                    for (String entryId : groupEntries) {
                        edges.add(new NodeEdge(edge.namespace, entryId, edge.nextNamespace));
                    }
                }
            }
            node.setNextNodes(edges);
        }
        return result;
    }
}
