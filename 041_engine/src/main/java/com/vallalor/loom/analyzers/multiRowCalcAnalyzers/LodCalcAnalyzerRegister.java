/*
 * Maps FixedLODCalcContext to a factory building a FixedLODCalcAnalyzer named after the analysis
 * context's field, passing the context's group-by columns, aggregation column and aggregation name
 * as given; null group-by columns or aggregation are defaulted inside the analyzer.
 */
package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

public class LodCalcAnalyzerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<FixedLODCalcContext, AnalysisContext, Analyzer> creator = (ctx, analysisContext) ->
                new FixedLODCalcAnalyzer(analysisContext.getFieldLookup().getFieldName(), ctx.getGroupByColumns(),
                        ctx.getAggregationColumn(), ctx.getAggregation());
        return Map.of(FixedLODCalcContext.class, creator);
    }
}
