/*
 * Hands compiler creation to an inner factory, chosen by the node's runtime class.
 */
package com.vallalor.loom.lang.operationRegistry;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operations.NodeCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Map;
import java.util.Optional;

public class InstanceBasedNodeCompilerFactory implements NodeCompilerFactory {
  private final Map<Class<?>, NodeCompilerFactory> innerFactories;

  public InstanceBasedNodeCompilerFactory(
      Map<Class<?>, NodeCompilerFactory> innerFactories) {
    this.innerFactories = innerFactories;
  }

  @Override
  public NodeCompiler<?> createNodeCompiler(
      Node node,
      ExpressionCompiler compiler,
      ConnectionMetadataProvider connectionMetadataProvider,
      DisplayProps displayProps,
      Optional<Authentication> authentication) {
    // The lookup uses the node's exact class, so a subclass of a registered node type finds
    // nothing. When no factory matches, the method returns null instead of throwing, and callers
    // must check for that.
    return Optional.ofNullable(innerFactories.get(node.getClass()))
        .map(
            f ->
                f.createNodeCompiler(
                    node, compiler, connectionMetadataProvider, displayProps, authentication))
        .orElse(null);
  }
}
