package com.vallalor.loom.lang.frontend;

import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.lang.api.runto.RunToSpecifier;
import com.vallalor.loom.lang.interactionOps.InteractionFilter;
import com.vallalor.loom.lang.interactionOps.InteractionSort;
import com.vallalor.loom.lang.operations.NodeCompiler;

import java.util.List;
import java.util.Map;

/**
 * Defines the interface external dependencies will use to generate
 * a unique hash for a node in a tree-like structure.
 */
public interface NodeHashProvider {
  /**
   * Each push must be matched by one pop, in LIFO order. A hash is taken against the scopes on the
   * stack at that moment.
   */
  void pushParameterScope(ParameterScope parameterScope);
  void popParameterScope();

  /**
   * Container scope pushes follow the same rule: the stack must be balanced and in the same order
   * as the traversal.
   */
  void pushContainerScope(List<String> inputNames, Map<String, PrecompiledNodeAndNamespace> inputNodesAndNamespaces);
  void popContainerScope();

  /**
   * Returns the hash of a node to uniquely identify it within a tree-like structure. The NodeHashProvider
   * may also choose to use the compiler to add additional information to the hash provided. In addition,
   * they are also responsible to add parameter scope and container scope information separately to ensure that
   * it is uniquely added to the arguments of the hash function, and not just generate a hash of a structure
   * containing these. In other words, the pushed parameter scopes and container scopes have to be explicitly considered.
   */
  String hashNode(Node node, Map<String, PrecompiledNodeAndNamespace> inputNodesAndNamespaces,
                  Map<String, DataConnection> connections,
                  NodeCompiler compiler, List<RunToSpecifier> runToSpecifiers);

  /**
   * Produces a hash that uniquely identifies a graph when additional interactive ops are applied.
   */
  String hashInteractiveOps(String originalHash, InteractionFilter filter, List<InteractionSort> sort);
}
