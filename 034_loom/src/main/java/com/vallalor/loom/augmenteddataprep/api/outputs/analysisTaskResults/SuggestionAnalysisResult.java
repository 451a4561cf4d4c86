/*
 * Holds the suggestions a column or table suggestion run produced, after any left-out kinds were
 * removed. The list is kept as given, not copied.
 */
package com.vallalor.loom.augmenteddataprep.api.outputs.analysisTaskResults;

import com.vallalor.loom.augmenteddataprep.api.suggestions.Suggestion;

import java.util.List;

public class SuggestionAnalysisResult extends AnalysisTaskResult {
    private final List<Suggestion> suggestions;

    public SuggestionAnalysisResult(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }
}
