package com.vallalor.loom.analyzers.joinAnalyzers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Objects;

/**
 * Asks for the number of rows of each join result kind (matched, left only, right only).
 */
public class JoinSummaryAnalyzerContext {
    /** The field telling, for each row, which join side(s) it came from */
    @JsonProperty("joinTypeFieldName")
    private final String joinTypeFieldName;

    @JsonCreator
    public JoinSummaryAnalyzerContext(@JsonProperty("joinTypeFieldName") String joinTypeFieldName) {
        this.joinTypeFieldName = joinTypeFieldName;
    }

    public String getJoinTypeFieldName() {
        return joinTypeFieldName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        JoinSummaryAnalyzerContext other = (JoinSummaryAnalyzerContext) o;
        return Objects.equals(joinTypeFieldName, other.joinTypeFieldName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(joinTypeFieldName);
    }
}
