/*
 * Base for cleaning actions. It passes name and type to the suggestion parent with a null
 * confidence, so the ranker places these actions after suggestions that have one.
 */
package com.vallalor.loom.adp.suggestions.cleaningActionSuggestions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.adp.suggestions.AdpSuggestion;

/**
 * Base class for actions for cleaning invalid values
 */
public class CleaningAction extends AdpSuggestion {
    @JsonCreator
    public CleaningAction(
            @JsonProperty("name")String name,
            @JsonProperty("type")String type
    ) {
        super(name, type, null);
    }
}
