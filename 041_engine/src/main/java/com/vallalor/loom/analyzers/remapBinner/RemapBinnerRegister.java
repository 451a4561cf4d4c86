/*
 * Registers the remap bin strategy: each request builds a RemapBinner and wraps it in a
 * BinAnalyzer.
 */
package com.vallalor.loom.analyzers.remapBinner;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;
import com.vallalor.loom.analyzers.baseBinners.BinAnalyzer;
import com.vallalor.loom.lang.api.OutputField;

import java.util.Map;
import java.util.function.BiFunction;

public class RemapBinnerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<RemapBinStrategy, AnalysisContext, Analyzer> creator = (strategy, context) -> {
            // The datatype and semantic role come from the field lookup's current output field,
            // and both are passed as null when there is none. The adaptor comes from the analysis
            // context.
            OutputField field = context.getFieldLookup().getCurrentOutputField();
            return new BinAnalyzer(new RemapBinner(context.getFieldLookup(), strategy), field != null ? field.datatype : null,
                    field != null ? field.getValidSemanticRole() : null, context.getVizportalAdaptor());
        };
        return Map.of(RemapBinStrategy.class, creator);
    }
}
