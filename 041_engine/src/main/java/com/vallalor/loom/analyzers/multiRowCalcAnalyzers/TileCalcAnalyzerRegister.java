/*
 * Maps TileCalcContext to a factory building a TileCalcAnalyzer named after the analysis context's
 * field, with the context's order-by columns and tile count; the analyzer raises a count below one
 * to one.
 */
package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

public class TileCalcAnalyzerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<TileCalcContext, AnalysisContext, Analyzer> creator = (ctx, analysisContext) ->
                new TileCalcAnalyzer(analysisContext.getFieldLookup().getFieldName(), ctx.getOrderByColumns(), ctx.getNumTiles());
        return Map.of(TileCalcContext.class, creator);
    }
}
