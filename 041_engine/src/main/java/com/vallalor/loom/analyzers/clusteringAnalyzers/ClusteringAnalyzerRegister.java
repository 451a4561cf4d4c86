/*
 * Maps the fuzzy clustering request type to a factory that builds a clustering analyzer from the
 * analysis context's field lookup. The request's own field name is not passed on.
 */
package com.vallalor.loom.analyzers.clusteringAnalyzers;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

public class ClusteringAnalyzerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<FuzzyClusteringContext, AnalysisContext, Analyzer> creator =
                (ctx, analysisContext) -> new FuzzyClusteringAnalyzer(analysisContext.getFieldLookup());
        return Map.of(FuzzyClusteringContext.class, creator);
    }
}
