/*
 * Registers the analyzer for join condition requests: a JoinConditionAnalyzerContext maps to a
 * factory that builds a ValueCountAnalyzer on the analysis context's field lookup, which then
 * counts the rows holding each value of that field.
 */
package com.vallalor.loom.analyzers.joinAnalyzers;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

public class JoinConditionAnalyzerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<JoinConditionAnalyzerContext, AnalysisContext, Analyzer> creator =
                (ctx, analysisContext) -> new ValueCountAnalyzer(analysisContext.getFieldLookup());
        return Map.of(JoinConditionAnalyzerContext.class, creator);
    }
}
