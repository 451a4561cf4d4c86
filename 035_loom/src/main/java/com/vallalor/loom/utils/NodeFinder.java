/*
 * Resolves a NodePath to a precompiled node or to frontend results by walking its path parts one
 * level at a time: each part is looked up in the current map and, while parts remain, the search
 * recurses into the map held by the container it found. Both walks return null when a part is
 * missing from its map.
 */
package com.vallalor.loom.utils;

import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.frontend.ContainerFrontendResults;
import com.vallalor.loom.lang.frontend.FrontendContext;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.frontend.PrecompiledNode;
import com.vallalor.loom.lang.operations.ContainsNodes;

import java.util.Map;

public class NodeFinder {

  public static PrecompiledNode findNode(
      NodePath nodePath, Map<String, PrecompiledNode> precompiledNodeMap) {
    return findNode(nodePath, 0, precompiledNodeMap);
  }

  public static PrecompiledNode findNode(
      NodePath nodePath, int nodePathIndex, Map<String, PrecompiledNode> precompiledNodeMap) {

    // An index outside the path's size returns null instead of throwing.
    if (nodePathIndex < 0 || nodePathIndex >= nodePath.pathSize()) {
      return null;
    }

    String nodePathChunk = nodePath.getPathParts()[nodePathIndex];
    PrecompiledNode currentNode = precompiledNodeMap.get(nodePathChunk);

    // Recursion only continues when parts remain and the current part was found, so the last
    // part's lookup is the result; for a path a/b, "b" is looked up in the precompiled nodes of
    // the compiler found at "a".
    if (nodePathIndex + 1 < nodePath.getPathParts().length && currentNode != null) {
      if (currentNode.getNodeCompiler() instanceof ContainsNodes) {
        ContainsNodes nodeCompiler = (ContainsNodes) currentNode.getNodeCompiler();
        currentNode = findNode(nodePath, nodePathIndex + 1, nodeCompiler.getPrecompiledNodes());
      } else {
        // A node that cannot contain nodes while parts still remain fails the assertion when
        // assertions are enabled, and yields null otherwise.
        assert false;
        currentNode = null;
      }
    }

    return currentNode;
  }

  public static FrontendResults<?> findFrontendResults(
      NodePath nodePath, Map<String, FrontendResults<?>> frontendResultsMap) {
    return findFrontendResults(nodePath, 0, frontendResultsMap);
  }

  @SuppressWarnings("rawtypes")
  private static FrontendResults<?> findFrontendResults(
      NodePath nodePath,
      int nodePathIndex,
      Map<String, FrontendResults<?>> frontendResultsMap) {

    String nodePathChunk = nodePath.getPathParts()[nodePathIndex];
    FrontendResults currentResult = frontendResultsMap.get(nodePathChunk);

    if (nodePathIndex + 1 < nodePath.getPathParts().length && currentResult != null) {
      if (currentResult instanceof ContainerFrontendResults) {
        ContainerFrontendResults containerFrontendResults =
            (ContainerFrontendResults) currentResult;
        // Descends through the container's frontend context map, mirroring how findNode descends
        // through a compiler's precompiled nodes.
        FrontendContext context = containerFrontendResults.frontendContext;
        currentResult = findFrontendResults(nodePath, nodePathIndex + 1, context.getFrontendResultsMap());
      } else {
        assert false;
        currentResult = null;
      }
    }

    return currentResult;
  }
}
