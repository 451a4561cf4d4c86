package com.vallalor.loom.analyzers.queryBinners;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;
import com.vallalor.loom.analyzers.baseBinners.BinAnalyzer;
import com.vallalor.loom.analyzers.format.UnknownDomainBinStrategy;
import com.vallalor.loom.lang.api.OutputField;

import java.util.Map;
import java.util.function.BiFunction;

/**
 * Registers the binner of columns whose domain is found from the rows.
 */
public class QueryBinnerRegister implements AnalyzerRegister {
    /** A bin analyzer over the binner, labelling by the field's semantic role when it has a valid one. */
    static BinAnalyzer binAnalyzer(QueryBinner binner, AnalysisContext context) {
        OutputField field = context.getFieldLookup().getCurrentOutputField();
        return new BinAnalyzer(binner, field != null ? field.datatype : null,
                field != null ? field.getValidSemanticRole() : null, context.getVizportalAdaptor());
    }

    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<UnknownDomainBinStrategy, AnalysisContext, Analyzer> creator =
                (strategy, context) -> binAnalyzer(new QueryBinner(context.getFieldLookup(), strategy), context);
        return Map.of(UnknownDomainBinStrategy.class, creator);
    }
}
