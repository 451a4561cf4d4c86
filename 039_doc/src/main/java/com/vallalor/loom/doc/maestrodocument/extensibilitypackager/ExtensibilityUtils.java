/*
 * Collects the extensibility nodes of a document and groups them by external service type. Only
 * SuperExtensibilityNode entries count, and for each one its action node is cast to
 * ExtensibilityNode. An empty node map gives an empty result.
 */
package com.vallalor.loom.doc.maestrodocument.extensibilitypackager;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2019_2_2.ExtensibilityNode;
import com.vallalor.loom.doc.fileformat.v2019_2_2.SuperExtensibilityNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ExtensibilityUtils {

    public static Map<String, Set<ExtensibilityNode>> getExtensibilityNodesByType(Map<String, Node> nodes) {
        Map<String, Set<ExtensibilityNode>> extensibilityNodes = new HashMap<>();

        for (Node node : nodes.values()) {
            if (node instanceof SuperExtensibilityNode) {
                SuperExtensibilityNode superExtensibilityNode = (SuperExtensibilityNode) node;
                // If the action node is not an ExtensibilityNode, this cast throws
                // ClassCastException.
                ExtensibilityNode extensibilityNode = (ExtensibilityNode) superExtensibilityNode.getActionNode();
                String extensibilityType = extensibilityNode.getExternalServiceType();

                // Each type gets its own HashSet the first time it is seen. Whether two nodes
                // collapse into one entry depends on ExtensibilityNode's equals and hashCode.
                if (extensibilityNodes.containsKey(extensibilityType)) {
                    extensibilityNodes.get(extensibilityType).add(extensibilityNode);
                } else {
                    Set<ExtensibilityNode> newSet = new HashSet <>();
                    newSet.add(extensibilityNode);
                    extensibilityNodes.put(extensibilityType, newSet);
                }
            }
        }

        return extensibilityNodes;
    }
}
