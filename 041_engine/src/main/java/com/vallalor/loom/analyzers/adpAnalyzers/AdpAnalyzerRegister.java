/*
 * Maps each request context class to a factory that builds the matching analyzer from the request
 * and the shared analysis context. Suggestion requests get a SuggestionAnalyzer over the context's
 * schema and async runner. Filter and publisher requests both get a SemanticRoleLabelAnalyzer over
 * the context's field lookup; the two differ only in the listValid flag.
 */
package com.vallalor.loom.analyzers.adpAnalyzers;

import com.vallalor.loom.adp.labelling.SemanticValueLabelerImpl;
import com.vallalor.loom.analyzers.adpAnalyzers.semanticRoleAnalyzers.SemanticRoleFilterContext;
import com.vallalor.loom.analyzers.adpAnalyzers.semanticRoleAnalyzers.SemanticRoleLabelAnalyzer;
import com.vallalor.loom.analyzers.adpAnalyzers.semanticRoleAnalyzers.SemanticRolePublisherContext;
import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerRegister;

import java.util.Map;
import java.util.function.BiFunction;

/**
 * Registers the augmented-data-prep analyzers: suggestions and the semantic role labellers.
 */
public class AdpAnalyzerRegister implements AnalyzerRegister {
    @Override
    public Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap() {
        BiFunction<SuggestionContext, AnalysisContext, Analyzer> suggestions = (ctx, analysisContext) ->
                new SuggestionAnalyzer(analysisContext.getFieldLookup().getSchema(), ctx.getFields(), analysisContext.getAsyncRunner());
        // The filter passes false, so its result lists the invalid values; the publisher passes
        // true and lists the valid ones. Each factory call builds a new labeler over the context's
        // adaptor.
        BiFunction<SemanticRoleFilterContext, AnalysisContext, Analyzer> filter = (ctx, analysisContext) ->
                new SemanticRoleLabelAnalyzer(analysisContext.getFieldLookup(), ctx.getSemanticRole(),
                        new SemanticValueLabelerImpl(analysisContext.getVizportalAdaptor()), false);
        BiFunction<SemanticRolePublisherContext, AnalysisContext, Analyzer> publisher = (ctx, analysisContext) ->
                new SemanticRoleLabelAnalyzer(analysisContext.getFieldLookup(), ctx.getSemanticRole(),
                        new SemanticValueLabelerImpl(analysisContext.getVizportalAdaptor()), true);
        // Map.of builds an unmodifiable map and throws at once on a duplicate key or a null value.
        return Map.of(SuggestionContext.class, suggestions, SemanticRoleFilterContext.class, filter,
                SemanticRolePublisherContext.class, publisher);
    }
}
