/*
 * Builds the batch-mode SemanticsTransform as one nested chain, in which each semantics object is
 * constructed around the next one and the finished chain is returned as a single transform.
 * WriteToDBNodeBatchModeSemantics is the outermost layer and IncrementalRefreshSemantics is the
 * innermost. The cache handle and the node map are shared by several layers, so every layer works
 * against the same cache and the same frontend results.
 */
package com.vallalor.loom.lang.backend.modes;

import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.backend.NodesToRun;
import com.vallalor.loom.lang.backend.SemanticsTransform;
import com.vallalor.loom.lang.backend.semantics.ExtensibilityNodeBatchModeSemantics;
import com.vallalor.loom.lang.backend.semantics.GenerateRowsBatchModeSemantics;
import com.vallalor.loom.lang.backend.semantics.IncrementalRefreshSemantics;
import com.vallalor.loom.lang.backend.semantics.InputExtractBatchSemantics;
import com.vallalor.loom.lang.backend.semantics.RemapBatchModeSemantics;
import com.vallalor.loom.lang.backend.semantics.UseIsSerialize;
import com.vallalor.loom.lang.backend.semantics.WriteToDBNodeBatchModeSemantics;
import com.vallalor.loom.lang.frontend.FrontendResults;

import java.util.Map;
import java.util.Set;

/**
 * The default runner.
 */
public class BatchSemantics {

    /**
     * Creates semantics for batch.
     * @param cacheOperation handle to the cache
     * @param nodesToRunTo set of tips
     * @param results the set of Results Nodes to Run Incrementally
     * @param nodeMap map of id to frontend result
     * @return the semantic.
     */
    public static SemanticsTransform createSemantics(CacheOperation cacheOperation,
                                              Set<NodePath> nodesToRunTo,
                                              NodesToRun results,
                                              Map<String, FrontendResults<?>> nodeMap) {
        // The nesting order decides which layer wraps which, so moving a constructor changes the
        // chain. The cache handle goes to four layers: GenerateRows, ExtensibilityNode,
        // InputExtract and UseIsSerialize. The node map reaches both the outermost and the
        // innermost layer. RemapBatchModeSemantics takes only its inner layer. The
        // incremental-refresh layer also gets the result nodes.
        return
                new WriteToDBNodeBatchModeSemantics(nodeMap,
                        new GenerateRowsBatchModeSemantics(cacheOperation,
                                new ExtensibilityNodeBatchModeSemantics(cacheOperation,
                                        new InputExtractBatchSemantics(cacheOperation,
                                                new RemapBatchModeSemantics(
                                                        new UseIsSerialize(cacheOperation,
                                                                new IncrementalRefreshSemantics(results, nodeMap)
                                                        )))))
        );
    }
}
