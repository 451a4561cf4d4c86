/*
 * Pivot suggestion with a fixed name and type, carrying a wildcard string and the list of fields
 * the pivot affects.
 */
package com.vallalor.loom.adp.suggestions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.Field;

import java.util.List;

public class MaestroPivotSuggestion extends AdpSuggestion {

    private static final String NAME = "PivotSuggestion";
    private static final String TYPE = "PivotSuggestion";

    // fields affected by the pivot
    @JsonProperty("affectedFields")
    private List<Field> affectedFields;

    @JsonProperty("wildCard")
    private String wildCard;

    /**
     * Called by MaestroAdpSuggestionResult with the API's wildcard and affected fields.
     */
    public MaestroPivotSuggestion(
            @JsonProperty("confidence")Double confidence,
            @JsonProperty("wildCard") String wildCard,
            @JsonProperty("affectedFields") List<Field> affectedFields
    ) {
        super(NAME, TYPE, confidence);
        this.affectedFields = affectedFields;
        this.wildCard = wildCard;
    }

    /**
     * Returns the stored list itself, so a caller editing it changes this suggestion.
     */
    public List<Field> getAffectedFields() {
        return affectedFields;
    }

    public String getWildcard() {
        return wildCard;
    }
}
