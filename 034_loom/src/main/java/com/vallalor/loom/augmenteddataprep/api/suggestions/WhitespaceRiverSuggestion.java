package com.vallalor.loom.augmenteddataprep.api.suggestions;

import java.util.List;

/**
 * The column holds fixed-width text: at the split indices every value has a space (a "river" of
 * whitespace), so it splits into columns there. padFirstSpaceTo, when set, is where values are
 * left-padded to so their first space lines up. validSampleValues hold sample Values.
 */
public class WhitespaceRiverSuggestion extends ColumnLevelSuggestion {
    private final List<Integer> splitIndices;
    private final Integer padFirstSpaceTo;
    private final Object[] validSampleValues;

    public WhitespaceRiverSuggestion(String columnName, Double confidence, List<Integer> splitIndices,
                                     Integer padFirstSpaceTo, Object[] validSampleValues) {
        super(columnName, confidence);
        this.splitIndices = splitIndices;
        this.padFirstSpaceTo = padFirstSpaceTo;
        this.validSampleValues = validSampleValues;
    }

    public List<Integer> getSplitIndices() {
        return splitIndices;
    }

    public Integer getPadFirstSpaceTo() {
        return padFirstSpaceTo;
    }

    public Object[] getValidSampleValues() {
        return validSampleValues;
    }
}
