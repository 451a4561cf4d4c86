/*
 * Run filter that admits every node: shouldRun is always true, and any non-empty path collection
 * counts as containing a node to run.
 */
package com.vallalor.loom.lang.backend;

import com.vallalor.loom.lang.api.NodePath;

import java.util.Collection;

public class RunAllNodes implements NodesToRun {
  Collection<String> startNodes;

  public RunAllNodes(Collection<String> startNodeIds) {
    // The collection is kept as given and returned by getStartNodes.
    startNodes = startNodeIds;
  }

  @Override
  public boolean shouldRun(NodePath nodePath){
    return true;
  }

  @Override
  public boolean containsNodeToRun(Collection<NodePath> nodes) {
    return !nodes.isEmpty();
  }

  @Override
  public Collection<String> getStartNodes() {
    return startNodes;
  }
}
