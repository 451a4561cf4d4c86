package com.vallalor.loom.doc.versioning.utils;

import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.SuperNode;
import com.vallalor.loom.doc.fileformat.SuperNodeAnnotation;
import com.vallalor.loom.doc.fileformat.v1.Container;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Document node related utility functions.
 */
public class NodeUtils {
    /**
     * Add all the nodes from the Loom document including the following:
     *  + all the top level nodes
     *  + container child nodes
     *  + super node annotation nodes
     *  + input node's action nodes (like ColumnRemove)
     *
     * @param loomDoc  Loom document
     * @return List   The list of nodes from the given document
     */
    public static List<Node> getAllNodesFromDocument(LoomDoc loomDoc) {
        // Nodes are processed breadth-first: top-level nodes come first, then container children
        // in the order the maps iterate.
        Queue<Node> qNodes = new LinkedList<>();

        // Add top level nodes
        loomDoc.getNodes().entrySet().forEach(e -> qNodes.add(e.getValue()));

        List<Node> nodes = new ArrayList<>();
        while (!qNodes.isEmpty()) {
            Node curNode = qNodes.poll();
            nodes.add(curNode);

            // Children are queued rather than added directly, so containers nested at any depth
            // are expanded as well.
            if (curNode instanceof Container containerNode) {
                // Child nodes are added to the result when they are polled from the queue
                Map<String, Node> nodesMapInContainer = containerNode.getLoomContainer().getNodes();
                for (Map.Entry<String, Node> entry : nodesMapInContainer.entrySet()) {
                    qNodes.add(entry.getValue());
                }
            }
            else if (curNode instanceof SuperNode superNode) {
                // Annotation and action nodes are added straight to the result without being
                // queued, so any children they have are not expanded. A null annotation list is
                // treated as empty.
                List<SuperNodeAnnotation> beforeActionAnnotations = superNode.getBeforeActionAnnotations();
                if (beforeActionAnnotations != null) {
                    beforeActionAnnotations.stream().forEach(e -> nodes.add(e.getAnnotationNode()));
                }

                List<SuperNodeAnnotation> afterActionAnnotations = superNode.getAfterActionAnnotations();
                if (afterActionAnnotations != null) {
                    afterActionAnnotations.stream().forEach(e -> nodes.add(e.getAnnotationNode()));
                }
            }
            else if (curNode instanceof InputNode inputNode) {
                // Action nodes such as ColumnRemove come after their input node in the result.
                Collections.addAll(nodes, inputNode.getActions());
            }
        }
        return nodes;
    }

    /**
     * Checks if the node is a v1 or v2022_4_1 load csv node.
     */
    public static boolean isLoadCsvNode(Node node) {
        return (node instanceof com.vallalor.loom.doc.fileformat.v1.LoadCsv
                || node instanceof com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv);
    }

    /**
     * Checks if the node is a v1 or v2022_4_1 load excel node.
     */
    public static boolean isLoadExcelNode(Node node) {
        return (node instanceof com.vallalor.loom.doc.fileformat.v1.LoadExcel
                || node instanceof com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel);
    }

    /**
     * Checks the node to see if it is a csv or excel input union node.
     */
    public static boolean isInputUnionNode(Node node) {
        // Both the v1 and v2022_2_1 classes are checked, so nodes from older and newer documents
        // match alike.
        return (node instanceof com.vallalor.loom.doc.fileformat.v1.LoadCsvInputUnion
                || node instanceof com.vallalor.loom.doc.fileformat.v2022_2_1.LoadCsvInputUnion
                || node instanceof com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion
                || node instanceof com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion);
    }
}
