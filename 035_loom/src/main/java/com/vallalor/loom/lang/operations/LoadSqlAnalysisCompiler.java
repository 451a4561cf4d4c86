/*
 * An analysis variant of the LoadSql compiler. It changes only the factory, which wraps a new
 * instance in an InputNodeAnalysisCompiler rather than the plain input-node compiler.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Optional;

/**
 * Analysis variant of LoadSqlCompiler, wrapped in an InputNodeAnalysisCompiler.
 */
public class LoadSqlAnalysisCompiler extends LoadSqlCompiler {

  public LoadSqlAnalysisCompiler(ConnectionMetadataProvider metadataProvider) {
    super(metadataProvider);
  }

  /**
   * Uses only the expression compiler and the metadata provider; the node, display props and
   * authentication are ignored.
   */
  public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
      ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
      Optional<Authentication> authentication) {
    return new InputNodeAnalysisCompiler(fedExprCompiler, new LoadSqlAnalysisCompiler(connectionMetadataProvider));
  }
}
