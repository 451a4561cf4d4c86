/*
 * Groups the node ids of a graph walk into flows, keyed by the id of the node that starts each
 * flow, for an iterator that calls run once per node. A flow starts at an initial node, at any
 * transform node, or at the node visited right after one that has no successors or whose only
 * successor is a transform. The fields currFlow and newBranch carry this state between calls, so
 * the result depends on the order in which nodes are visited.
 */
package com.vallalor.loom.lang.backend;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimaps;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeBaseType;
import com.vallalor.loom.doc.fileformat.NodeEdge;
import com.vallalor.loom.lang.NodeIteree;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FlowPlanConstructor implements NodeIteree<List<String>> {

  final List<String> initialNodes;
  final Map<String, Node> nodes;
  ArrayListMultimap<String, String> flows;
  boolean newBranch = false;
  HashSet<String> transformNodeIds = new HashSet<>();

  String currFlow;

  public FlowPlanConstructor(List<String> initialNodes, Map<String, Node> nodes) {
    this.initialNodes = initialNodes;
    this.nodes = nodes;
    flows = ArrayListMultimap.create();
    newBranch = false;
    transformNodeIds = new HashSet<>();
  }

  public ArrayListMultimap<String, String> getFlows() {
    return flows;
  }

  private NodeEdge getNodeEdge(PrecompiledNode node, int index) {
    return node.getOriginalNode().getNextNodes().get(index);
  }

  @Override
  public Map<String, List<String>> run(PrecompiledNode curr, Map<String, List<String>> inputs) throws
      LoomException {
    String nodeId = curr.getOriginalNode().getId();
    // An initial node opens a flow keyed by its own id.
    if (initialNodes.contains(nodeId)) {
      currFlow = nodeId;
    }

    NodeBaseType baseType = curr.getOriginalNode().getBaseType();

    // newBranch was set by the previous call, so the node visited after a chain end opens its own
    // flow.
    if (newBranch || baseType == NodeBaseType.transform) {
      if (baseType == NodeBaseType.transform && !transformNodeIds.contains(nodeId)) {
        transformNodeIds.add(curr.getOriginalNode().getId());
      }
      currFlow = nodeId;
      newBranch = false;
    }

    flows.put(currFlow, nodeId);

    // Example: for the chain A (initial), B, T (transform), C, node B sets the flag because its
    // only successor is T, so the flows are A: [A, B] and T: [T, C].
    if (curr.getOriginalNode().getNextNodes().isEmpty()
        || (curr.getOriginalNode().getNextNodes().size() == 1 &&
        nodes.get(getNodeEdge(curr, 0).nextNodeId).getBaseType() == NodeBaseType.transform)) {
      newBranch = true;
    }

    // Multimaps.asMap returns a live view of flows, so every call hands back the same growing map.
    return Multimaps.asMap(flows);
  }

  @Override
  public List<PrecompiledNode> minimumRequiredInputsToRun(PrecompiledNode node) {
    // Every input node must be visited before this node can run, which keeps a node after its
    // predecessors in the flows.
    return node.getInputNodes().values().stream().collect(Collectors.toList());
  }
}
