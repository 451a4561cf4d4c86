package com.vallalor.loom.lang.backend.modes;

import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.backend.semantics.AddInputNodeRowLimitSemantic;
import com.vallalor.loom.lang.backend.semantics.DontMaterializeOutputNodes;
import com.vallalor.loom.lang.backend.semantics.InputExtractSemantics;
import com.vallalor.loom.lang.backend.semantics.ReadFromCache;
import com.vallalor.loom.lang.backend.semantics.UseIsSerialize;
import com.vallalor.loom.lang.backend.semantics.WriteToCache;
import com.vallalor.loom.lang.frontend.PrecompiledNode;

import java.util.Map;
import java.util.Set;

/**
 *Semantics for Debug - limit number of rows processed per node, push result sets to cache.
 */
public class DebugSemantics {
    /**
     * Creates the semantics for debug mode.
     * @param cacheOperation cache handle for storing results.
     * @param precompileResultMap map of id to operation node result.
     * @param nodesToRunTo set of tips to run.
     * @param samplingLimits the sampling limits
     * @return the debug mode semantics.
     */

    public static SemanticsTransform createSemantics(CacheOperation cacheOperation,
                                              Map<String, PrecompiledNode> precompileResultMap,
                                              Set<NodePath> nodesToRunTo,
                                              SamplingLimits samplingLimits) {
            // Outermost to innermost: skip materializing outputs, read from cache, input extracts,
            // per-input row limit, cell-based row limit, then write to cache. UseIsSerialize is
            // built without a next semantic, so it ends the chain. samplingLimits feeds both
            // row-limit layers. The row-limit semantic gets nodesToRunTo, and so does
            // WriteToCache.
            return
                    new DontMaterializeOutputNodes(
                            new ReadFromCache(cacheOperation,
                                    new InputExtractSemantics(cacheOperation,
                                            new AddInputNodeRowLimitSemantic(
                                                    RowLimitSemantics.createRowLimitSemantic(
                                                            new WriteToCache(nodesToRunTo,
                                                                    cacheOperation,
                                                                    new UseIsSerialize(cacheOperation),
                                                                    true),
                                                            nodesToRunTo,
                                                            samplingLimits),
                                                    samplingLimits)
                                    )
                            )
                    );
    }
}
