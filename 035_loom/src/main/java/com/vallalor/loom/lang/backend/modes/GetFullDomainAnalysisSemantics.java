package com.vallalor.loom.lang.backend.modes;

import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.backend.semantics.ExtensibilityNodeDestinationModeSemantics;
import com.vallalor.loom.lang.backend.semantics.GenerateRowsBatchModeSemantics;
import com.vallalor.loom.lang.backend.semantics.InputExtractBatchSemantics;
import com.vallalor.loom.lang.backend.semantics.NoopSemantic;
import com.vallalor.loom.lang.backend.semantics.RemapBatchModeSemantics;
import com.vallalor.loom.lang.backend.semantics.SelectFieldFromSourceSemantic;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.frontend.FrontendResults;

import java.util.Map;

/**
 * Creates the full domain analysis semantics.
 */
public class GetFullDomainAnalysisSemantics {
    /**
     * Gets the semantics for the full domain semantic transformation.
     *
     * @param cacheOperation cache handle.
     * @param fullDomain     map of id to frontend result.
     * @param fedExprCompiler the federated expression compiler.
     * @return the semantic.
     */
    public static SemanticsTransform createSemantics(CacheOperation cacheOperation,
                                              Map<String, FrontendResults<?>> fullDomain,
                                              ExpressionCompiler fedExprCompiler) {
        // NoopSemantic.INSTANCE ends this chain. Neither ReadFromCache nor WriteToCache is part of
        // it. Extensibility nodes use the destination-mode variant here instead of the batch one.
        // This is the only mode that hands fedExprCompiler on, to SelectFieldFromSourceSemantic.
        return
                new GenerateRowsBatchModeSemantics(cacheOperation,
                        new ExtensibilityNodeDestinationModeSemantics(cacheOperation,
                                new InputExtractBatchSemantics(cacheOperation,
                                        new RemapBatchModeSemantics(
                                                new SelectFieldFromSourceSemantic(fullDomain, cacheOperation, fedExprCompiler, NoopSemantic.INSTANCE)
                                        )
                                )
                        )
                );
    }
}
