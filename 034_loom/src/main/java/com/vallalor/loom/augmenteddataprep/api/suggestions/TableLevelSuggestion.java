/*
 * Base for suggestions about a whole table, such as primary keys and pivots. It adds the table
 * name to the confidence.
 */
package com.vallalor.loom.augmenteddataprep.api.suggestions;

/** A suggestion about a whole table. */
public abstract class TableLevelSuggestion extends Suggestion {
    private final String tableName;

    protected TableLevelSuggestion(String tableName, Double confidence) {
        super(confidence);
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
