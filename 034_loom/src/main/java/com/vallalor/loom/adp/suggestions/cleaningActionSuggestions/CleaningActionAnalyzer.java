/*
 * Holds a semantic role and a column's invalid values for a subclass whose analyze method sets the
 * result field. getResult returns null until analyze has set it, and analyze may also set it to
 * null.
 */
package com.vallalor.loom.adp.suggestions.cleaningActionSuggestions;

import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;

import java.util.List;

/**
 * Base class for analyzers for producing actions for cleaning invalid values
 */
public abstract class CleaningActionAnalyzer {
    protected SemanticRole role;
    protected List<Object> columnInvalidValues;
    protected CleaningAction analysisResult;

    CleaningActionAnalyzer(SemanticRole role, List<Object> columnInvalidValues) {
        this.role = role;
        this.columnInvalidValues = columnInvalidValues;
    }

    public CleaningAction getResult() {
        return analysisResult;
    }

    abstract void analyze();
}
