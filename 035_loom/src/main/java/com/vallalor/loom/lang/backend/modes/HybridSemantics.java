/*
 * Builds the hybrid-mode SemanticsTransform by nesting semantics objects, each constructed around
 * the next. AddConnectionForHyperOrTde is outermost. The innermost layers come from
 * RowLimitSemantics, and AddInputNodeRowLimitSemantic wraps that row-limit semantic. Both of those
 * use the same sampling limits, so both row limits come from one configuration. The cache handle
 * is shared by the serialize and cache-read layers.
 */
package com.vallalor.loom.lang.backend.modes;

import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.model.configuration.SamplingLimits;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.backend.semantics.AddConnectionForHyperOrTde;
import com.vallalor.loom.lang.backend.semantics.AddInputNodeRowLimitSemantic;
import com.vallalor.loom.lang.backend.semantics.ReadFromCache;
import com.vallalor.loom.lang.backend.semantics.RemoveHighWatermark;
import com.vallalor.loom.lang.backend.semantics.UseIsSerialize;
import com.vallalor.loom.lang.frontend.FrontendResults;

import java.util.Map;
import java.util.Set;

/**
 *The hybrid mode semantics.
 */
public class HybridSemantics {
    /**
     * Creates hybrid-mode semantics.
     * @param cacheOperation cache handle
     * @param resultsMap map of id to result of operation
     * @param nodesToRunTo set of tips
     * @param samplingLimits the sample limits
     * @return the semantics for the mode
     */
    public static SemanticsTransform createSemantics(CacheOperation cacheOperation,
                                                     Map<String,FrontendResults<?>> resultsMap,
                                                     Set<NodePath> nodesToRunTo,
                                              SamplingLimits samplingLimits) {
        // The row-limit semantic is created with null as its next semantic, so no layer sits
        // inside it here. The sampling limits reach both row-limit layers, and the results map
        // goes only to the outermost connection layer. RemoveHighWatermark takes just its inner
        // layer. The nesting order fixes which layer wraps which.
        return
                new AddConnectionForHyperOrTde(resultsMap,
                        new RemoveHighWatermark(
                        new UseIsSerialize(cacheOperation,
                                new ReadFromCache(cacheOperation,
                                        new AddInputNodeRowLimitSemantic(
                                                RowLimitSemantics.createRowLimitSemantic(
                                                        null,
                                                        nodesToRunTo,
                                                        samplingLimits),
                                                samplingLimits)
                                )
                        )));
    }
}
