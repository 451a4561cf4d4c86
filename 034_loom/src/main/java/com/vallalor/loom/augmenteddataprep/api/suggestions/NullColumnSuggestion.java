package com.vallalor.loom.augmenteddataprep.api.suggestions;

/** The column is (almost) all nulls: remove it. validSampleValues are its few non-null values. */
public class NullColumnSuggestion extends ColumnLevelSuggestion {
    private final Object[] validSampleValues;

    public NullColumnSuggestion(String columnName, Double confidence, Object[] validSampleValues) {
        super(columnName, confidence);
        this.validSampleValues = validSampleValues;
    }

    public Object[] getValidSampleValues() {
        return validSampleValues;
    }
}
