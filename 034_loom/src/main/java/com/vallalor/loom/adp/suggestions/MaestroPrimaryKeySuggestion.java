/*
 * Primary-key suggestion with a fixed name and type, holding the names of the key's components and
 * invalid samples, each sample being a list of strings.
 */
package com.vallalor.loom.adp.suggestions;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MaestroPrimaryKeySuggestion extends AdpSuggestion {

    private static final String NAME = "PrimaryKeySuggestion";
    private static final String TYPE = "PrimaryKeySuggestion";

    @JsonProperty("primaryKeyComponents")
    private List<String> primaryKeyComponents;

    @JsonProperty("invalidSampleValues")
    private List<List<String>> invalidSampleValues;

    public MaestroPrimaryKeySuggestion(
            @JsonProperty("confidence")Double confidence,
            @JsonProperty("primaryKeyComponents") List<String> primaryKeyComponents,
            @JsonProperty("invalidSampleValues") List<List<String>> invalidSampleValues
    ) {
        // Both lists are stored by reference as passed, with no copying or null filtering.
        super(NAME, TYPE, confidence);
        this.primaryKeyComponents = primaryKeyComponents;
        this.invalidSampleValues = invalidSampleValues;
    }

    /**
     * Returns the stored list, not a copy.
     */
    public List<List<String>> getInvalidSampleValues() {
        return invalidSampleValues;
    }

    public List<String> getPrimaryKeyComponents() {
        return primaryKeyComponents;
    }
}
