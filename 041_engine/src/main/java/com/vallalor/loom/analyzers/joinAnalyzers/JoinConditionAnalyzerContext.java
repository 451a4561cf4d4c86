package com.vallalor.loom.analyzers.joinAnalyzers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Asks how many rows each value of a join condition's field holds (for a condition result field:
 * how many rows met the condition and how many did not).
 */
public class JoinConditionAnalyzerContext {
    @JsonProperty("conditionField")
    public final String conditionField;

    @JsonCreator
    public JoinConditionAnalyzerContext(@JsonProperty("conditionField") String conditionField) {
        this.conditionField = conditionField;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JoinConditionAnalyzerContext && Objects.equals(conditionField, ((JoinConditionAnalyzerContext) o).conditionField);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(conditionField);
    }
}
