/*
 * Adjusts the Excel fast union for analysis by overriding two parent hooks, the union size cap and
 * the reader protocol flag. The factory also swaps in the analysis wrapper.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.runtime.Authentication;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.util.Optional;

/**
 * Analysis variant of LoadExcelFastInputUnionCompiler. It is wrapped in an
 * InputNodeAnalysisCompiler, unions at most the first three generated inputs
 * and keeps the reader protocol open.
 */
public class LoadExcelFastInputUnionAnalysisCompiler extends LoadExcelFastInputUnionCompiler {
    public LoadExcelFastInputUnionAnalysisCompiler(ConnectionMetadataProvider metadataProvider) {
        super(metadataProvider);
    }

    public static NodeCompiler create(Node node, ExpressionCompiler fedExprCompiler,
                                      ConnectionMetadataProvider connectionMetadataProvider,
                                      DisplayProps displayProps,
                                      Optional<Authentication> authentication) {

        // Only the metadata provider and fedExprCompiler are used; the other factory parameters
        // match the shared signature.
        return new InputNodeAnalysisCompiler(fedExprCompiler, new LoadExcelFastInputUnionAnalysisCompiler(
                connectionMetadataProvider));
    }

    @Override
    public int getNumOfInputsToUnion(LoadInputUnionCompiler.InternalStructure internalStructure) {
        // With 10 generated inputs this returns 3; with 1 it returns 1. inputUnion must be
        // non-null.
        return Math.min(3, internalStructure.inputUnion.getGeneratedInputs().size());
    }

    @Override
    public boolean shouldCloseReaderProtocol() {
        // Reverses the parent's true, so the base class is told not to close the reader protocol.
        return false;
    }
}
