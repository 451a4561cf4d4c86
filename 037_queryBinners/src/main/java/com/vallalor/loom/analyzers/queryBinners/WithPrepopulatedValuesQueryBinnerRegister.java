/*
 * Maps PrepopulatedValuesBinStrategy to a factory that builds a QueryBinner seeded with the
 * strategy's values at zero rows. The binner is wrapped in the same semantic-role bin analyzer
 * QueryBinnerRegister uses.
 */
package com.vallalor.loom.analyzers.queryBinners;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

/**
 * Registers the binner whose domain starts with given values.
 */
public class WithPrepopulatedValuesQueryBinnerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<PrepopulatedValuesBinStrategy, AnalysisContext, Analyzer> creator = (strategy, context) ->
                QueryBinnerRegister.binAnalyzer(new QueryBinner(context.getFieldLookup(), strategy, strategy.getValues()), context);
        return Map.of(PrepopulatedValuesBinStrategy.class, creator);
    }
}
