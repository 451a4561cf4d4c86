/*
 * Specializes the CSV fast input union compiler for analysis use. The factory places it inside the
 * analysis input-node wrapper instead of the plain one. Its one behavioral override caps how many
 * generated inputs get unioned.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Optional;

/**
 * Analysis variant of LoadCsvFastInputUnionCompiler. It is wrapped in an
 * InputNodeAnalysisCompiler and unions at most the first three generated inputs.
 */
public class LoadCsvFastInputUnionAnalysisCompiler extends LoadCsvFastInputUnionCompiler {
    public LoadCsvFastInputUnionAnalysisCompiler(ConnectionMetadataProvider metadataProvider) {
        super(metadataProvider);
    }

    /**
     * Builds the compiler from the connection metadata provider alone and pairs it with
     * fedExprCompiler inside the analysis wrapper.
     */
    public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                      ConnectionMetadataProvider connectionMetadataProvider,
                                      DisplayProps displayProps,
                                      Optional<Authentication> authentication) {
        return new InputNodeAnalysisCompiler(fedExprCompiler,
                                             new LoadCsvFastInputUnionAnalysisCompiler(connectionMetadataProvider));
    }

    @Override
    public int getNumOfInputsToUnion(LoadInputUnionCompiler.InternalStructure internalStructure) {
        // Caps the union at three inputs: 5 generated inputs give 3, 2 give 2, and none give 0.
        // inputUnion must be non-null.
        return Math.min(3, internalStructure.inputUnion.getGeneratedInputs().size());
    }
}
