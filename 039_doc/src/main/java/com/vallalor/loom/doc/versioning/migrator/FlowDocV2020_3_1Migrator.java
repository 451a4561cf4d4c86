/*
 * Converts flow documents between format 1.5 and 1.7 by editing the given LoomDoc in place.
 * Upgrade only raises the version. Downgrade turns each SuperTransform into a Container whose
 * inner LoomContainer holds the before-action annotation nodes linked into one chain. The first
 * node of that chain is the entry and the last is the exit under the Default namespace, the
 * inverse of the Container-to-SuperTransform step in FlowDocV2019_3_1Migrator.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.fileformat.InputEndpoint;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.LoomContainer;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeEdge;
import com.vallalor.loom.doc.fileformat.SuperNodeAnnotation;
import com.vallalor.loom.doc.fileformat.v1.Container;
import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperTransform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Migrator that upgrades to 1.7 and downgrades to 1.5.
 *
 * <p>On downgrade, moves all SuperTransform annotation nodes into a LoomContainer and updates the
 * initial and terminal nodes map. All other nodes are forwarded to the downgraded doc unchanged.
 */
public class FlowDocV2020_3_1Migrator extends DocumentMigrator<FlowDocContent> {

  @Override
  public void check(FlowDocContent flowDoc) {
    Preconditions.checkArgument(flowDoc.getContent() instanceof LoomDoc);
  }

  @Override
  public FlowDocContent upgrade(FlowDocContent flowDoc) {
    check(flowDoc);
    LoomDoc upgradedDoc = flowDoc.getContent();
    upgradedDoc.setMajorVersion(1);
    upgradedDoc.setMinorVersion(7);

    return new FlowDocContent(upgradedDoc);
  }

  @Override
  public FlowDocContent downgrade(FlowDocContent flowDoc) {
    check(flowDoc);
    LoomDoc downgradedDoc = flowDoc.getContent();
    downgradedDoc.setMajorVersion(1);
    downgradedDoc.setMinorVersion(5);
    Map<String, Node> nodeMap = flowDoc.getContent().getNodes();
    nodeMap = downgradeAllSuperTransformsToContainerV1Nodes(nodeMap);
    downgradedDoc.setNodes(nodeMap);
    return new FlowDocContent(downgradedDoc);
  }

  @Override
  public boolean canDowngrade(FlowDocContent flowDoc) {
    check(flowDoc);
    // Downgrade is always allowed once the content passes check.
    return true;
  }

  private Map<String, Node> downgradeAllSuperTransformsToContainerV1Nodes(Map<String, Node> nodes) {
    // Returns a new map under the same ids; only nodes matched by instanceof SuperTransform,
    // subclasses included, are replaced.
    Map<String, Node> downgradedNodes = new HashMap<>();

    for (Map.Entry<String, Node> entry : nodes.entrySet()) {
      String id = entry.getKey();
      Node node = entry.getValue();
      Node downgradedNode = node;

      if (node instanceof SuperTransform) {
        downgradedNode = downgradeSingleSuperTransformToV1Container((SuperTransform) node);
      }
      downgradedNodes.put(id, downgradedNode);
    }

    return downgradedNodes;
  }

  private Node downgradeSingleSuperTransformToV1Container(SuperTransform superTransformNode) {
    // The container keeps the id, name, description and outgoing edges of the SuperTransform, so
    // edges elsewhere that name this id reach the container.
    Container containerNode = new Container();
    containerNode.setId(superTransformNode.getId());
    containerNode.setName(superTransformNode.getName());
    containerNode.setDescription(superTransformNode.getDescription());
    containerNode.setNextNodes(superTransformNode.getNextNodes());

    // Appropriately set the nodes, initial and terminal nodes
    Map<String, Node> annotations = new HashMap<>();
    List<SuperNodeAnnotation> beforeActionAnnotations =
        superTransformNode.getBeforeActionAnnotations();
    Integer numberOfBeforeAnnotations = beforeActionAnnotations.size();
    LoomContainer loomContainer = new LoomContainer();
    // With no annotations the inner container has no initial nodes, no endpoints are set and its
    // node map ends up empty. Example: annotations A, B and C give initial nodes [A], input
    // Default→A and output Default→C.
    if (numberOfBeforeAnnotations > 0) {
      loomContainer.setInitialNodes(
          Arrays.asList(beforeActionAnnotations.get(0).getAnnotationNode().getId()));
      Map<String, InputEndpoint> namespacesToInput = new HashMap<>();
      namespacesToInput.put(
          "Default",
          new InputEndpoint(beforeActionAnnotations.get(0).getAnnotationNode().getId()));
      Map<String, OutputEndpoint> namespacesToOutput = new HashMap<>();
      namespacesToOutput.put(
          "Default",
          new OutputEndpoint(
              beforeActionAnnotations
                  .get(numberOfBeforeAnnotations - 1)
                  .getAnnotationNode()
                  .getId()));
      containerNode.setNamespacesToInput(namespacesToInput);
      containerNode.setNamespacesToOutput(namespacesToOutput);
    }

    // The edges of each annotation node are overwritten. A node gets one Default-to-Default edge
    // to the next annotation, and the last gets an empty list, so the example yields A→B, B→C and
    // no edges on C.
    for (int i = 0; i < numberOfBeforeAnnotations; i++) {
      Node annotation = beforeActionAnnotations.get(i).getAnnotationNode();
      List<NodeEdge> nextNodes = new ArrayList<NodeEdge>();
      if (i < numberOfBeforeAnnotations - 1) {
        String nextNodeId = beforeActionAnnotations.get(i + 1).getAnnotationNode().getId();
        nextNodes.add(
            new NodeEdge(
                "Default",
                nextNodeId,
                "Default"));
      }

      annotation.setNextNodes(nextNodes);
      // Annotations are keyed by node id, so two annotations sharing an id leave only the later
      // one in the map.
      annotations.put(annotation.getId(), annotation);
    }

    loomContainer.setNodes(annotations);
    containerNode.setLoomContainer(loomContainer);

    return containerNode;
  }
}
