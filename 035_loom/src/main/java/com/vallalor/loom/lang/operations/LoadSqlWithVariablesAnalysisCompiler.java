/*
 * Lint/analysis variant of LoadSqlWithVariablesCompiler. Its factory builds the inner SQL compiler
 * as a LoadSqlAnalysisCompiler and wraps the result in InputNodeAnalysisCompiler.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Optional;

/**
 * A variant of {@link LoadSqlWithVariablesCompiler} used for lint/analysis only
 */
public class LoadSqlWithVariablesAnalysisCompiler extends LoadSqlWithVariablesCompiler {
  /**
   * The given LoadSqlCompiler is handed to the parent, so the caller decides which SQL compiler
   * the variables compiler uses.
   */
  public LoadSqlWithVariablesAnalysisCompiler(LoadSqlCompiler loadSqlCompiler) {
    super(loadSqlCompiler);
  }

  public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
      ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
      Optional<Authentication> authentication) {
    // Both the inner SQL compiler and the outer wrapper are analysis variants, so this path is
    // built only from analysis compilers.
    return new InputNodeAnalysisCompiler(fedExprCompiler,
        new LoadSqlWithVariablesAnalysisCompiler(new LoadSqlAnalysisCompiler(connectionMetadataProvider)));
  }
}
