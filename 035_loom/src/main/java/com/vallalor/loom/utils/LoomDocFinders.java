package com.vallalor.loom.utils;

import com.vallalor.loom.doc.fileformat.LoomContainer;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.SuperNode;
import com.vallalor.loom.doc.fileformat.v1.Container;
import com.vallalor.loom.lang.api.NodePath;

import java.util.Optional;

public class LoomDocFinders {
    /**
     * Resolves one path part per nesting level, starting at loomDoc. An empty path returns null,
     * as does a missing part or a non-Container part that is not last, because the next part then
     * sees a null container.
     */
    public static Node findInDoc(NodePath nodePath, LoomContainer loomDoc) {
        Node retVal = null;
        LoomContainer currContainer = loomDoc;
        for (String pathPart : nodePath.getPathParts()) {
            if (currContainer == null) {
                return null;
            }
            retVal = currContainer.getNodes().get(pathPart);
            if (retVal instanceof Container) {
                currContainer = ((Container)retVal).getLoomContainer();
            } else {
                // Only Container nodes have children.
                // So if the path part exists but isn't a Container node then it must be the last path part
                currContainer = null;
            }
        }
        return retVal;
    }

    /**
     * Searches {@code container} recursively, including nested Containers and the annotation and
     * action nodes of SuperNodes, for the first node whose id equals {@code nodeId}.
     *
     * @param nodeId of node in {@code container}
     * @param container for which the node is searched
     */
    public static Node findInDocByUnqualifiedNodeId(String nodeId, LoomContainer container) {
        // Search is depth-first in the container's node iteration order. A node's own id is
        // checked before its contents, and the first match is returned.
        Node result = null;
        for (Node node: container.getNodes().values()) {
            if (node.getId().equals(nodeId)) {
                result = node;
            }
            else if (node instanceof Container) {
                result = findInDocByUnqualifiedNodeId(nodeId, ((Container)node).getLoomContainer());
            }
            else if (node instanceof SuperNode) {
                result = findInSuperNode(nodeId, (SuperNode)node);
            }

            // Result is reassigned on every pass, so a failed search in one subtree leaves null
            // and the loop continues.
            if (result != null) {
                break;
            }
        }

        return result;
    }

    /**
     * Checks before-action annotations, then the action node, then after-action annotations, and
     * returns the first match. It does not descend into any of these nodes.
     */
    private static Node findInSuperNode(String nodeId, SuperNode<?> superNode) {
        Node result = null;

        if (superNode.getBeforeActionAnnotations() != null) {
            Optional<?> nodeMaybe = superNode.getBeforeActionAnnotations()
                .stream()
                .map(a -> a.getAnnotationNode())
                .filter(n -> n.getId().equals(nodeId))
                .findFirst();

            result = (Node) nodeMaybe.orElse(null);
        }

        if (result == null && superNode.getActionNode() != null && superNode.getActionNode().getId().equals(nodeId)) {
            result = superNode.getActionNode();
        }

        if (result == null && superNode.getAfterActionAnnotations() != null) {
            Optional<?> nodeMaybe = superNode.getAfterActionAnnotations()
                .stream()
                .map(a -> a.getAnnotationNode())
                .filter(n -> n.getId().equals(nodeId))
                .findFirst();

            result = (Node) nodeMaybe.orElse(null);
        }

        return result;
    }
}
