/*
 * Wraps a version, handed to the parent result, together with a suggestion result kept in a
 * private field.
 */
package com.vallalor.loom.adp.suggestions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.api.AnalysisResult;

public class SuggestionResult extends AnalysisResult {

    private MaestroAdpSuggestionResult maestroAdpSuggestionResult;

    public SuggestionResult(@JsonProperty("version") long version, MaestroAdpSuggestionResult maestroAdpSuggestionResult) {
        super(version);
        this.maestroAdpSuggestionResult = maestroAdpSuggestionResult;
    }
}
