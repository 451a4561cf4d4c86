package com.vallalor.loom.augmenteddataprep.api.suggestions;

/** Every value of the column is different (an identifier column). */
public class UniqueColumnSuggestion extends ColumnLevelSuggestion {
    public UniqueColumnSuggestion(String columnName, Double confidence) {
        super(columnName, confidence);
    }
}
