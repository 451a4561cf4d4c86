/*
 * Maps each pattern-analysis context class to a factory that builds its analyzer from the request
 * and the analysis context's field lookup. The two split contexts both build a SplitAnalyzer and
 * differ only in the delimiter passed: null makes it try its candidate list, and a user's value
 * makes it test just that one.
 */
package com.vallalor.loom.analyzers.patternAnalyzers;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;
import com.vallalor.loom.analyzers.patternAnalyzers.context.CustomSplitContext;
import com.vallalor.loom.analyzers.patternAnalyzers.context.DateParseContext;
import com.vallalor.loom.analyzers.patternAnalyzers.context.SplitContext;

import java.util.Map;
import java.util.function.BiFunction;

public class PatternGenerationAnalyzerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<SplitContext, AnalysisContext, Analyzer> split =
                (ctx, analysisContext) -> new SplitAnalyzer(analysisContext.getFieldLookup(), null);
        BiFunction<CustomSplitContext, AnalysisContext, Analyzer> customSplit =
                (ctx, analysisContext) -> new SplitAnalyzer(analysisContext.getFieldLookup(), ctx.getDelimiter());
        BiFunction<DateParseContext, AnalysisContext, Analyzer> dateParse =
                (ctx, analysisContext) -> new DateParseAnalyzer(analysisContext.getFieldLookup());
        // Map.of gives an immutable map, and CustomSplitContext has a key of its own even though
        // it subclasses SplitContext.
        return Map.of(SplitContext.class, split, CustomSplitContext.class, customSplit, DateParseContext.class, dateParse);
    }
}
