/*
 * Names the columns that form a table's key, with repeating key values as samples.
 */
package com.vallalor.loom.augmenteddataprep.api.suggestions;

import java.util.List;

/** The columns that identify each row; invalidSampleValues are key values that repeat. */
public class PrimaryKeySuggestion extends TableLevelSuggestion {
    private final List<String> primaryKeyComponents;
    private final List<List<String>> invalidSampleValues;

    /**
     * The runtime here builds it with one component and an empty sample list. It only proposes a
     * column that has no nulls and whose distinct count equals the row count.
     */
    public PrimaryKeySuggestion(String tableName, Double confidence, List<String> primaryKeyComponents,
                                List<List<String>> invalidSampleValues) {
        super(tableName, confidence);
        this.primaryKeyComponents = primaryKeyComponents;
        this.invalidSampleValues = invalidSampleValues;
    }

    public List<String> getPrimaryKeyComponents() {
        return primaryKeyComponents;
    }

    public List<List<String>> getInvalidSampleValues() {
        return invalidSampleValues;
    }
}
