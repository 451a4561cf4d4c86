/*
 * Lint/analysis variant of the SQL input union compiler. Its factory wraps it in
 * InputNodeAnalysisCompiler, and it caps how many inputs are unioned.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Optional;

public class LoadSqlInputUnionAnalysisCompiler extends LoadSqlInputUnionCompiler {

  public LoadSqlInputUnionAnalysisCompiler(ConnectionMetadataProvider metadataProvider) {
    super(metadataProvider);
  }

  public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
      ConnectionMetadataProvider connectionMetadataProvider, DisplayProps displayProps,
      Optional<Authentication> authentication) {
    return new InputNodeAnalysisCompiler(
        fedExprCompiler,
        new LoadSqlInputUnionAnalysisCompiler(connectionMetadataProvider));
  }

  @Override
  public int getNumOfInputsToUnion(LoadInputUnionCompiler.InternalStructure internalStructure) {
    // The count is capped at three; for example, five mapped inputs give 3, while two give 2.
    return Math.min(3, internalStructure.nameSpaceInputNodeProviderMap.size());
  }
}
