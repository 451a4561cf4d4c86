/*
 * Maps the min-max request type to a factory that builds a min-max analyzer over the analysis
 * context's field lookup. The request's column name is not passed to the analyzer.
 */
package com.vallalor.loom.analyzers.execution;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

public class MinMaxColumnAnalyzerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<MinMaxColumnAnalyzerContext, AnalysisContext, Analyzer> creator =
                (ctx, analysisContext) -> new MinMaxColumnAnalyzer(analysisContext.getFieldLookup());
        return Map.of(MinMaxColumnAnalyzerContext.class, creator);
    }
}
