package com.vallalor.loom.lang.backend.modes;

import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.lang.CompilationMode;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.loom.lang.backend.NodesToRun;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.lang.frontend.FrontendResults;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

import java.util.Map;
import java.util.Set;

/**
 * Picks the semantics chain for a compilation mode and passes each mode only the arguments it
 * uses.
 */
public class CompileModeSemantics {


    /**
     * Creates semantics for compile modes.
     *
     * @param compilationMode compile mode type
     * @param cacheOperation  handle to the cache
     * @param nodeMap         map of id to operation node precompile result
     * @param fullDomain      map of id to frontend result
     * @param nodesToRunTo    set of tips
     * @param fedExprCompiler the expression compiler.
     * @param results         the set of Results Nodes to Run Incrementally
     * @param samplingLimits  the sampling limits
     * @return the semantics for the transformation
     */
    public static SemanticsTransform createSemantics(CompilationMode compilationMode,
                                                     CacheOperation cacheOperation,
                                                     Map<String, PrecompiledNode> nodeMap,
                                                     Map<String, FrontendResults<?>> fullDomain,
                                                     Set<NodePath> nodesToRunTo,
                                                     ExpressionCompiler fedExprCompiler,
                                                     NodesToRun results,
                                                     SamplingLimits samplingLimits) {

        // Switching on a null compilationMode throws NullPointerException. Any mode without its
        // own case, including values added to CompilationMode later, gets debug semantics. Only
        // that default path reads the precompiled nodeMap; the other modes read fullDomain.
        // fedExprCompiler is used only for Destination, and results only for Batch.
        switch (compilationMode) {
            case Batch:
                return BatchSemantics.createSemantics(cacheOperation, nodesToRunTo, results, fullDomain);
            case Hybrid:
                return HybridSemantics.createSemantics(cacheOperation, fullDomain, nodesToRunTo, samplingLimits);
            case Destination:
                return GetFullDomainAnalysisSemantics.createSemantics(cacheOperation, fullDomain, fedExprCompiler);
            default:
                return DebugSemantics.createSemantics(cacheOperation, nodeMap, nodesToRunTo, samplingLimits);
        }
    }
}
