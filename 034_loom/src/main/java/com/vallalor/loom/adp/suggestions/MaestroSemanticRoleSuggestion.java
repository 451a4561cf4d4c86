/*
 * Semantic-role suggestion, named and typed ChangeDataRoleSuggestion, holding the suggested
 * document-format SemanticRole with arrays of valid and invalid sample values.
 */
package com.vallalor.loom.adp.suggestions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;

public class MaestroSemanticRoleSuggestion extends AdpSuggestion {
    private static final String NAME = "ChangeDataRoleSuggestion";
    private static final String TYPE = "ChangeDataRoleSuggestion";

    /**
     * Final, unlike the sample arrays; nothing here reassigns either.
     */
    @JsonProperty("semanticRole")
    private final SemanticRole semanticRole;

    @JsonProperty("validSampleValues")
    private Object[] validSampleValues;

    @JsonProperty("invalidSampleValues")
    private Object[] invalidSampleValues;

    /**
     * When built by MaestroAdpSuggestionResult, both arrays arrive with null entries already
     * removed and the role carries only the API's id and name.
     */
    public MaestroSemanticRoleSuggestion(
            @JsonProperty("semanticRole") SemanticRole semanticRole,
            @JsonProperty("confidence") Double confidence,
            @JsonProperty("validSampleValues") Object[] validSampleValues,
            @JsonProperty("invalidSampleValues") Object[] invalidSampleValues) {
        super(NAME, TYPE, confidence);

        this.semanticRole = semanticRole;
        this.validSampleValues = validSampleValues;
        this.invalidSampleValues = invalidSampleValues;
    }

    @JsonCreator
    public SemanticRole getSemanticRole() {
        return semanticRole;
    }

    /**
     * Both getters return the stored arrays, so writes through them change this suggestion.
     */
    public Object[] getValidSampleValues() {
        return this.validSampleValues;
    }

    public Object[] getInvalidSampleValues() {
        return this.invalidSampleValues;
    }
}
