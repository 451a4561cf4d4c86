/*
 * Registers the row-count request. The factory ignores both the request and the analysis context
 * and makes a fresh TotalRowCountAnalyzer on each call, so no count is shared between requests.
 */
package com.vallalor.loom.analyzers.totalRowCountAnalyzer;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

public class TotalRowCountAnalyzerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<TotalRowCountAnalyzerContext, AnalysisContext, Analyzer> creator = (ctx, analysisContext) -> new TotalRowCountAnalyzer();
        return Map.of(TotalRowCountAnalyzerContext.class, creator);
    }
}
