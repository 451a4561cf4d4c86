/*
 * Maps LookupCalcContext to a factory building a LookupCalcAnalyzer named after the analysis
 * context's field, with the context's order-by columns, target column and offset passed through as
 * given.
 */
package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

public class LookupCalcAnalyzerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<LookupCalcContext, AnalysisContext, Analyzer> creator = (ctx, analysisContext) ->
                new LookupCalcAnalyzer(analysisContext.getFieldLookup().getFieldName(), ctx.getOrderByColumns(),
                        ctx.getTargetColumn(), ctx.getOffset());
        return Map.of(LookupCalcContext.class, creator);
    }
}
