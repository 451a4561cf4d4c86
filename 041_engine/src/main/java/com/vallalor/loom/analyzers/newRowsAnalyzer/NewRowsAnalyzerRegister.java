/*
 * Maps NewRowsAnalyzerContext to a factory building a NewRowsAnalyzer on the analysis context's
 * field lookup, which decides which column is counted as the marker.
 */
package com.vallalor.loom.analyzers.newRowsAnalyzer;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

public class NewRowsAnalyzerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<NewRowsAnalyzerContext, AnalysisContext, Analyzer> creator =
                (ctx, analysisContext) -> new NewRowsAnalyzer(analysisContext.getFieldLookup());
        return Map.of(NewRowsAnalyzerContext.class, creator);
    }
}
