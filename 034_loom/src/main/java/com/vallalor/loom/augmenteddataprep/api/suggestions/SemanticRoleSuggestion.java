/*
 * Reports that a column fits a semantic role. The confidence is the share of non-null rows the
 * role finds valid. The samples hold up to five distinct valid values and up to five distinct
 * invalid values.
 */
package com.vallalor.loom.augmenteddataprep.api.suggestions;

import com.vallalor.loom.augmenteddataprep.api.semanticRole.SemanticRole;

/** The column's values fit a semantic role; samples of valid and invalid values. */
public class SemanticRoleSuggestion extends ColumnLevelSuggestion {
    private final SemanticRole semanticRole;
    private final Object[] validSampleValues;
    private final Object[] invalidSampleValues;

    /**
     * Both arrays are kept as given, and either one may be empty when no value of that kind was
     * seen.
     */
    public SemanticRoleSuggestion(String columnName, Double confidence, SemanticRole semanticRole,
                                  Object[] validSampleValues, Object[] invalidSampleValues) {
        super(columnName, confidence);
        this.semanticRole = semanticRole;
        this.validSampleValues = validSampleValues;
        this.invalidSampleValues = invalidSampleValues;
    }

    public SemanticRole getSemanticRole() {
        return semanticRole;
    }

    public Object[] getValidSampleValues() {
        return validSampleValues;
    }

    public Object[] getInvalidSampleValues() {
        return invalidSampleValues;
    }
}
