/*
 * Holds a node together with its computed hash, path, resolved inputs keyed by input name, and the
 * compiler chosen for it. Whether the inputs are complete is judged against the names the compiler
 * declares. Children come from the compiler only when it implements ContainsNodes.
 */
package com.vallalor.loom.lang.frontend;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2020_3_3.Group;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.operations.ContainsNodes;
import com.vallalor.loom.lang.operations.NodeCompiler;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * An internal representation of a node that attaches more information while doing compilation.
 */
public class PrecompiledNode {
  final Node originalNode;
  final String hash;
  final NodePath nodePath;
  final ImmutableMap<String, PrecompiledNodeAndNamespace> inputNodesAndNamespaces;
  final NodeCompiler<?> nodeCompiler;

  public PrecompiledNode(
      Node originalNode,
      NodePath nodePath,
      String hash,
      Map<String, PrecompiledNodeAndNamespace> inputNodesAndNamespaces,
      NodeCompiler<?> nodeCompiler
  ) {
    this.originalNode = originalNode;
    this.hash = hash;
    this.nodePath = nodePath;
    // Copied, so later changes to the caller's map are not seen. Guava's ImmutableMap rejects null
    // keys and values with NullPointerException.
    this.inputNodesAndNamespaces = ImmutableMap.copyOf(inputNodesAndNamespaces);
    this.nodeCompiler = nodeCompiler;
  }

  public boolean allInputsProvided() {
    // An exact class match: Group nodes count as complete whatever their inputs, while a subclass
    // of Group goes through the count comparison.
    if (getOriginalNode().getClass() == Group.class) {
      return true;
    }
    else {
      // Compares counts only, not names. unresolvedInputNamespace shows which declared names have
      // no match.
      return numInputNodes() == numInputEndpoints();
    }
  }

  /**
   * A view of declared input names missing from the map's keys. Keys the compiler does not declare
   * are ignored.
   */
  public Sets.SetView<String> unresolvedInputNamespace() {
    return Sets.difference(
        Sets.newHashSet(nodeCompiler.getInputNames()),
        inputNodesAndNamespaces.keySet());
  }

  public int numInputNodes() {
    return inputNodesAndNamespaces.size();
  }
  public Map<String, PrecompiledNodeAndNamespace> getInputNodesAndNamespaces() {
    return inputNodesAndNamespaces;
  }
  public Map<String, PrecompiledNode> getInputNodes() {
    // A lazy view that drops namespaces, so the lambda runs on each lookup rather than once.
    return Maps.transformValues(inputNodesAndNamespaces, nodeAndNamespace -> {
      assert nodeAndNamespace != null;
      return nodeAndNamespace.node;
    });
  }

  public int numInputEndpoints() {
    return nodeCompiler.getInputNames().size();
  }

  public boolean canContainChildren() {
    return nodeCompiler instanceof ContainsNodes;
  }

  @Nonnull
  public Map<String, PrecompiledNode> getChildren() {
    // Returns an empty map rather than null when the compiler holds no children.
    if (!canContainChildren()) {
      return ImmutableMap.of();
    }
    return ((ContainsNodes) nodeCompiler).getPrecompiledNodes();
  }

  public String getId() {
    return originalNode.getId();
  }

  public NodePath getNodePath() {
    return nodePath;
  }

  public NodeCompiler<?> getNodeCompiler() {
    return nodeCompiler;
  }

  public Node getOriginalNode() {
    return originalNode;
  }

  public String getHash() {
    return hash;
  }
}
