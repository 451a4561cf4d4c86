/*
 * Maps the first distinct-value request type to a factory that builds a distinct value analyzer
 * with the request's limit and no search text. The column comes from the analysis context's field
 * lookup.
 */
package com.vallalor.loom.analyzers.distinctValueListAnalyzer;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

public class DistinctValueListRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<DistinctValueListContext, AnalysisContext, Analyzer> creator =
                (ctx, analysisContext) -> new DistinctValueListAnalyzer(analysisContext.getFieldLookup(), ctx.getMaxValues(), null);
        return Map.of(DistinctValueListContext.class, creator);
    }
}
