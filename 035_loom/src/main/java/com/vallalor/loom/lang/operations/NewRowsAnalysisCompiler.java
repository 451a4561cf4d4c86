/*
 * Supplies compilers for NewRowsAnalysis nodes: register() maps that node class to create(), which
 * wraps the given expression compiler in a NewRowsCompiler subclass whose analysis flag is set.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2021_3_1.NewRowsAnalysis;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.operationRegistry.CreationFunction;
import com.vallalor.loom.lang.operationRegistry.NodeRegistration;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Map;
import java.util.Optional;

import javax.annotation.concurrent.Immutable;

/**
 * Compiler for `NewRowsAnalysis' node.
 */
@Immutable
public class NewRowsAnalysisCompiler extends NewRowsCompiler {

  public NewRowsAnalysisCompiler(ExpressionCompiler fedExprCompiler) {
    super(fedExprCompiler);
    // This runs after super() returns, so it overrides any value the NewRowsCompiler constructor
    // gave the inherited flag.
    this.isAnalysis = true;
  }

  @NodeRegistration
  public static Map<Class, CreationFunction> register() {

    return ImmutableMap.of(NewRowsAnalysis.class, NewRowsAnalysisCompiler::create);
  }

  /**
   * Of the five registry arguments only fedExprCompiler is used; the node, connection metadata,
   * display properties and authentication do not affect the result.
   */
  public static NewRowsAnalysisCompiler create(
      Node node,
      ExpressionCompiler fedExprCompiler,
      ConnectionMetadataProvider connectionMetadataProvider,
      DisplayProps displayProps,
      Optional<Authentication> authentication) {
    // A new instance is created on every call so that it uses the given fedExprCompiler.
    return new NewRowsAnalysisCompiler(fedExprCompiler);
  }

}
