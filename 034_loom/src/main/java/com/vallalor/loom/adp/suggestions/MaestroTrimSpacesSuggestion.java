/*
 * Trim-spaces suggestion with a fixed name and type, carrying a confidence and sample values;
 * Jackson builds it from the confidence and invalidSampleValues properties.
 */
package com.vallalor.loom.adp.suggestions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class MaestroTrimSpacesSuggestion extends AdpSuggestion {

    private static final String NAME = "TrimSpacesSuggestion";
    private static final String TYPE = "TrimSpacesSuggestion";

    @JsonProperty("invalidSampleValues")
    private Object[] invalidSampleValues;

    @JsonCreator
    public MaestroTrimSpacesSuggestion(@JsonProperty("confidence") Double confidence,
                                       @JsonProperty("invalidSampleValues") Object[] invalidSampleValues) {
        super(NAME, TYPE, confidence);
        // Stored as given; the converter passes the API's invalid samples unfiltered.
        this.invalidSampleValues = invalidSampleValues;
    }
}
