package com.vallalor.loom.augmenteddataprep.api.suggestions;

/** Values of the column start or end with spaces: trim them. invalidSampleValues are such values. */
public class TrimSpacesSuggestion extends ColumnLevelSuggestion {
    private final Object[] invalidSampleValues;

    public TrimSpacesSuggestion(String columnName, Double confidence, Object[] invalidSampleValues) {
        super(columnName, confidence);
        this.invalidSampleValues = invalidSampleValues;
    }

    public Object[] getInvalidSampleValues() {
        return invalidSampleValues;
    }
}
