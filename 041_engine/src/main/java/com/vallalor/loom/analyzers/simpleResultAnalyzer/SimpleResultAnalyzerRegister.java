/*
 * Registers the first-rows request: each one builds a SimpleResultAnalyzer with the context's row
 * limit.
 */
package com.vallalor.loom.analyzers.simpleResultAnalyzer;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

public class SimpleResultAnalyzerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<SimpleResultAnalyzerContext, AnalysisContext, Analyzer> creator =
                (ctx, analysisContext) -> new SimpleResultAnalyzer(ctx.getRowLimit(), analysisContext.getFieldLookup());
        return Map.of(SimpleResultAnalyzerContext.class, creator);
    }
}
