/*
 * Base for suggestions tied to one column. It adds the column name to the confidence kept by
 * Suggestion.
 */
package com.vallalor.loom.augmenteddataprep.api.suggestions;

/** A suggestion about one column. */
public abstract class ColumnLevelSuggestion extends Suggestion {
    private final String columnName;

    protected ColumnLevelSuggestion(String columnName, Double confidence) {
        super(confidence);
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }
}
