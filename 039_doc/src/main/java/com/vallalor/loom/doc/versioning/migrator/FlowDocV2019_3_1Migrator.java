/*
 * Converts flow documents between format 1.4 and 1.6, editing the given LoomDoc in place. Upgrade
 * replaces each node whose class is exactly Container with a SuperTransform that keeps its id,
 * name, edges, serialize flag and description. It derives the before-action annotations by walking
 * the container's inner chain from its single entry node. Downgrade only lowers the version, and
 * canDowngrade rejects documents that hold extensibility nodes.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.SuperNodeAnnotation;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.v1.Container;
import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperTransform;
import com.vallalor.loom.doc.fileformat.v2019_2_2.ExtensibilityNode;
import com.vallalor.loom.doc.fileformat.v2019_2_2.SuperExtensibilityNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Migrator that upgrades to 1.6 and downgrades to 1.4.
 *
 * <p>Upgrading converts v1 containers into SuperTransform nodes. Requires that all existing
 * extensibility nodes are deleted prior to downgrading.
 */
public class FlowDocV2019_3_1Migrator extends DocumentMigrator<FlowDocContent> {

  @Override
  public void check(FlowDocContent flowDoc) {
    Preconditions.checkArgument(flowDoc.getContent() instanceof LoomDoc);
  }

  @Override
  public FlowDocContent upgrade(FlowDocContent flowDoc) {
    check(flowDoc);
    LoomDoc upgradedDoc = flowDoc.getContent();
    upgradedDoc.setMajorVersion(1);
    upgradedDoc.setMinorVersion(6);
    Map<String, Node> nodeMap = flowDoc.getContent().getNodes();
    nodeMap = upgradeV1ContainersToSuperTransformNodes(nodeMap);
    upgradedDoc.setNodes(nodeMap);
    return new FlowDocContent(upgradedDoc);
  }

  /**
   * Returns a new map under the same ids; nodes that are not plain containers stay the same
   * objects.
   */
  private Map<String, Node> upgradeV1ContainersToSuperTransformNodes(Map<String, Node> nodes) {
    Map<String, Node> upgradedNodes = new HashMap<>();

    for (Map.Entry<String, Node> entry : nodes.entrySet()) {
      String id = entry.getKey();
      Node node = entry.getValue();
      Node upgradedNode = upgradeSingleContainerToSuperTransformNode(node);
      upgradedNodes.put(id, upgradedNode);
    }

    return upgradedNodes;
  }

  private Node upgradeSingleContainerToSuperTransformNode(Node node) {
    // An exact class comparison, so subclasses of Container are left unchanged.
    if (node.getClass() == Container.class) {
      Container containerNode = (Container) node;
      SuperTransform superTransform = new SuperTransform();

      superTransform.setName(containerNode.getName());
      superTransform.setId(containerNode.getId());
      superTransform.setNextNodes(containerNode.getNextNodes());
      superTransform.setSerialize(containerNode.isSerialize());
      superTransform.setDescription(containerNode.getDescription());

      List<SuperNodeAnnotation> annotations = new ArrayList<>();
      Map<String, Node> nodesInContainer = containerNode.getLoomContainer().getNodes();
      // Only the first outgoing edge of each inner node is read, both here when collecting targets
      // and below when walking the chain.
      Set<String> nonInitialNodes = new HashSet<>();
      for (Map.Entry<String, Node> entry : nodesInContainer.entrySet()) {
        if (entry.getValue().getNextNodes().size() > 0) {
          nonInitialNodes.add(entry.getValue().getNextNodes().get(0).nextNodeId);
        }
      }
      // Entry nodes are those that no first edge points at. Example: A→B, B→C and C with no edges
      // give targets {B, C} and the single entry A.
      Set<String> initialNodes = Sets.difference(nodesInContainer.keySet(), nonInitialNodes);
      String[] initialNodesArray = new String[initialNodes.size()];
      initialNodes.toArray(initialNodesArray);

      // iteratively append following until end of chain: Get the first initial node,
      // if there is more than one initial node, then there must be unions inside the
      // container. We will not be able to derive the annotations, therefore, we
      // should ignore them.
      if (initialNodesArray.length == 1) {
        // Walking the example from A collects annotations A, B and C in order; the walk stops at a
        // node with no edges or when the next id is absent, where get returns null. Each inner
        // node is cast to TransformNode.
        TransformNode currentNode = (TransformNode) nodesInContainer.get(initialNodesArray[0]);
        while (currentNode != null) {
          SuperNodeAnnotation superNodeAnnotation = new SuperNodeAnnotation();
          superNodeAnnotation.setAnnotationNode(currentNode);
          // fixed namespace, a converted container is assumed to have just one namespace
          superNodeAnnotation.setNamespace("Default");
          annotations.add(superNodeAnnotation);
          if (currentNode.getNextNodes().size() > 0) {
            currentNode =
                (TransformNode)
                    nodesInContainer.get(currentNode.getNextNodes().get(0).nextNodeId);
          } else {
            currentNode = null;
          }
        }
      }

      // Set even when empty, so a container with zero or several entry nodes gets an empty
      // annotation list.
      superTransform.setBeforeActionAnnotations(annotations);

      return superTransform;
    } else {
      return node;
    }
  }

  // Returns false if there are any extensibility nodes present
  @Override
  public boolean canDowngrade(FlowDocContent flowDoc) {
    check(flowDoc);
    return flowDoc.getContent()
        .getNodes().values().stream().allMatch((n) -> canDowngradeNode(n));
  }

  /**
   * Both plain and super extensibility nodes block the downgrade; every other node type is
   * accepted.
   */
  private boolean canDowngradeNode(Node node) {
    return !((node instanceof ExtensibilityNode) || (node instanceof SuperExtensibilityNode));
  }

  @Override
  public FlowDocContent downgrade(FlowDocContent flowDoc) {
    check(flowDoc);
    LoomDoc downgradedDoc = flowDoc.getContent();
    // SuperTransform nodes created by upgrade stay as they are; only the version changes.
    downgradedDoc.setMajorVersion(1);
    downgradedDoc.setMinorVersion(4);
    return new FlowDocContent(downgradedDoc);
  }
}
