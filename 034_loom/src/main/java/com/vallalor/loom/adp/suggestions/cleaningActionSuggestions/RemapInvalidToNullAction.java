/*
 * Suggests replacing invalid values with null. Only sample values are recorded, so the mappings
 * stay null, and one string serves as both name and type.
 */
package com.vallalor.loom.adp.suggestions.cleaningActionSuggestions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RemapInvalidToNullAction extends ActionForInvalidValue {
    private static final String NAME = "RemapInvalidToNullSuggestion";
    private static final String TYPE = "RemapInvalidToNullSuggestion";

    @JsonCreator
    public RemapInvalidToNullAction(
            @JsonProperty("invalidSampleValues") Object[] invalidSampleValues) {
        super(NAME, TYPE, invalidSampleValues);
    }
}
