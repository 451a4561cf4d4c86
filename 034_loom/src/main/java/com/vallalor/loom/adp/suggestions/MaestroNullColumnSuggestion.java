/*
 * Null-column suggestion with a fixed name and type, carrying a confidence and sample values;
 * Jackson builds it from the confidence and validSampleValues properties.
 */
package com.vallalor.loom.adp.suggestions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class MaestroNullColumnSuggestion extends AdpSuggestion {

    private static final String NAME = "NullColumnSuggestion";
    private static final String TYPE = "NullColumnSuggestion";

    @JsonProperty("validSampleValues")
    private Object[] validSampleValues;

    @JsonCreator
    public MaestroNullColumnSuggestion(
            @JsonProperty("confidence") Double confidence,
            @JsonProperty("validSampleValues") Object[] validSampleValues) {
        super(NAME, TYPE, confidence);
        // Stored as given, so null entries from the API remain.
        this.validSampleValues = validSampleValues;
    }
}
