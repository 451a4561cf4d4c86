/*
 * An analysis variant of the statistical-file union compiler. It is wrapped in an
 * InputNodeAnalysisCompiler and unions at most the first three generated inputs.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Optional;

/**
 * Analysis variant of LoadStatInputUnionCompiler, wrapped in an InputNodeAnalysisCompiler; it unions at most the
 * first three generated inputs.
 */
public class LoadStatInputUnionAnalysisCompiler extends LoadStatInputUnionCompiler {

  public LoadStatInputUnionAnalysisCompiler(ConnectionMetadataProvider metadataProvider) {
    super(metadataProvider);
  }

  public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
      ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
      Optional<Authentication> authentication) {
    return new InputNodeAnalysisCompiler(fedExprCompiler,
        new LoadStatInputUnionAnalysisCompiler(connectionMetadataProvider));
  }

  @Override
  public int getNumOfInputsToUnion(LoadInputUnionCompiler.InternalStructure internalStructure) {
    // Caps the count at three: five generated inputs give 3, two give 2, and none gives 0.
    return Math.min(3, internalStructure.inputUnion.getGeneratedInputs().size());
  }
}
