/*
 * Maps the second distinct-value request type to a factory that builds the same distinct value
 * analyzer, passing on both the request's limit and its search text. The column comes from the
 * context's field lookup.
 */
package com.vallalor.loom.analyzers.distinctValueListAnalyzer;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

public class DistinctValueListRegisterV2 implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<DistinctValueListContextV2, AnalysisContext, Analyzer> creator =
                (ctx, analysisContext) -> new DistinctValueListAnalyzer(analysisContext.getFieldLookup(), ctx.getMaxValues(), ctx.getSearchText());
        return Map.of(DistinctValueListContextV2.class, creator);
    }
}
