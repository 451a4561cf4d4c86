/*
 * Compiler for CSV analysis nodes. The CSV loading behaviour is inherited from LoadCsvCompiler,
 * while create returns an InputNodeAnalysisCompiler that wraps a fresh instance of this class. The
 * wrapper's sampling and its no-op selected-field step therefore apply around that inherited CSV
 * loading.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Optional;

public class LoadCsvAnalysisCompiler extends LoadCsvCompiler {

  public LoadCsvAnalysisCompiler(ExpressionCompiler fedExprCompiler,
                                 ConnectionMetadataProvider connectionMetadataProvider) {
    super(fedExprCompiler, connectionMetadataProvider);
  }

  /**
   * The node, displayProps and authentication arguments are not used; each call builds a new
   * wrapper and a new inner compiler.
   */
  public static NodeCompiler create(Node node,
                                    ExpressionCompiler fedExprCompiler,
                                    ConnectionMetadataProvider connectionMetadataProvider,
                                    DisplayProps displayProps,
                                    Optional<Authentication> authentication) {

    return new InputNodeAnalysisCompiler(fedExprCompiler,
      new LoadCsvAnalysisCompiler(fedExprCompiler, connectionMetadataProvider));
  }
}
