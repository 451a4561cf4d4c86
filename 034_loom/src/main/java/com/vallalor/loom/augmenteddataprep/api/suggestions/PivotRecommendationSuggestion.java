package com.vallalor.loom.augmenteddataprep.api.suggestions;

import com.vallalor.loom.augmenteddataprep.api.inputs.types.Field;

import java.util.List;

/** Columns whose names differ only in a suffix (such as Sales 2021, Sales 2022): pivot them to rows. */
public class PivotRecommendationSuggestion extends TableLevelSuggestion {
    private final String wildCard;
    private final List<Field> affectedFields;

    public PivotRecommendationSuggestion(String tableName, Double confidence, String wildCard, List<Field> affectedFields) {
        super(tableName, confidence);
        this.wildCard = wildCard;
        this.affectedFields = affectedFields;
    }

    public String getWildCard() {
        return wildCard;
    }

    public List<Field> getAffectedFields() {
        return affectedFields;
    }
}
