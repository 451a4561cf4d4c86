/*
 * Carries sample invalid values and, optionally, mappings for them, under a name and type passed
 * to the cleaning-action parent. JSON creation uses the four-argument constructor. The
 * three-argument constructor is excluded from JSON creation and leaves the mappings null.
 */
package com.vallalor.loom.adp.suggestions.cleaningActionSuggestions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base class for suggestions applied to invalid values
 */
public class ActionForInvalidValue extends CleaningAction {
    @JsonProperty("invalidSampleValues")
    private final Object[] invalidSampleValues;

    @JsonProperty("invalidValueMappings")
    private final Object[] invalidValueMappings;

    @JsonCreator(mode = JsonCreator.Mode.DISABLED)
    public ActionForInvalidValue(
            @JsonProperty("name") String name,
            @JsonProperty("type") String type, @JsonProperty("invalidSampleValues") Object[] invalidSampleValues) {
        this(name, type, invalidSampleValues, null);
    }

    @JsonCreator
    public ActionForInvalidValue(
            @JsonProperty("name") String name,
            @JsonProperty("type") String type, @JsonProperty("invalidSampleValues") Object[] invalidSampleValues,
            @JsonProperty("invalidValueMappings") Object[] invalidValueMappings) {
        super(name, type);
        // The arrays are kept and returned by reference, so changing a returned array changes this
        // action.
        this.invalidSampleValues = invalidSampleValues;
        this.invalidValueMappings = invalidValueMappings;
    }

    //PUBLIC_INTERFACE
    public Object[] getInvalidSampleValues() {
        return this.invalidSampleValues;
    }

    //PUBLIC_INTERFACE
    public Object[] getInvalidValueMappings() {
        return this.invalidValueMappings;
    }
}
