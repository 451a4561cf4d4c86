/*
 * Maps RankCalcContext to a factory building a RankCalcAnalyzer named after the analysis context's
 * field and ranking by the context's ranked columns in their given order.
 */
package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

public class RankCalcAnalyzerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<RankCalcContext, AnalysisContext, Analyzer> creator =
                (ctx, analysisContext) -> new RankCalcAnalyzer(analysisContext.getFieldLookup().getFieldName(), ctx.getRankedColumns());
        return Map.of(RankCalcContext.class, creator);
    }
}
