/*
 * Suggests filtering out invalid values. Only sample values are given, so the mappings stay null,
 * and name and type are the same string.
 */
package com.vallalor.loom.adp.suggestions.cleaningActionSuggestions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FilterInvalidAction extends ActionForInvalidValue {
    private static final String NAME = "FilterInvalidSuggestion";
    private static final String TYPE = "FilterInvalidSuggestion";

    @JsonCreator
    public FilterInvalidAction(
            @JsonProperty("invalidSampleValues") Object[] invalidSampleValues) {
        super(NAME, TYPE, invalidSampleValues);
    }
}
