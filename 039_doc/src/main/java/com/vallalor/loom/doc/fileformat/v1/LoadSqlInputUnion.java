/*
 * Describes a SQL union load on top of the generated inputs from LoadInputUnion. It adds a
 * required table pattern with an inclusive flag, lists of matched and excluded table names, and a
 * table name field. Setters return this for chaining, and equality treats both table lists as
 * unordered multisets.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;

import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LoadSqlInputUnion extends LoadInputUnion<LoadSqlInputUnion> {
    @NotNull
    @JsonProperty("tablePattern")
    private String tablePattern;

    @JsonProperty("inclusiveTablePattern")
    private BoolParameter inclusiveTablePattern;

    /**
     * Held as given; only the getter below fills in an empty list.
     */
    @JsonProperty("excludedTables")
    private List<String> excludedTables;

    @JsonProperty("matchedTables")
    private List<String> matchedTables;

    @JsonProperty("tableNameField")
    private String tableNameField;

    public LoadSqlInputUnion() {
        super();
    }

    /**
     * Shallow copy: both table lists are the same instances as in other.
     */
    public LoadSqlInputUnion(LoadSqlInputUnion other) {
        super(other);

        this.tablePattern = other.tablePattern;
        this.inclusiveTablePattern = other.inclusiveTablePattern;
        this.matchedTables = other.matchedTables;
        this.excludedTables = other.excludedTables;
        this.tableNameField = other.tableNameField;
    }

    public String getTablePattern() {
        return this.tablePattern;
    }
    /**
     * Sets the same tablePattern field that getTablePattern reads; no separate exclusive pattern
     * is stored.
     */
    public LoadSqlInputUnion setExclusiveTablePattern(String tablePattern) {
        this.tablePattern = tablePattern;
        return this;
    }

    public BoolParameter getInclusiveTablePattern() {
        return this.inclusiveTablePattern;
    }
    public LoadSqlInputUnion setInclusiveTablePattern(BoolParameter inclusiveTablePattern) {
        this.inclusiveTablePattern = inclusiveTablePattern;
        return this;
    }

    /**
     * Unlike getExcludedTables, returns null when unset rather than creating a list.
     */
    public List<String> getMatchedTables() {
        return this.matchedTables;
    }
    public LoadSqlInputUnion setMatchedTables(List<String> matchedTables) {
        this.matchedTables = matchedTables;
        return this;
    }

    public List<String> getExcludedTables() {
        // Lazily creates the list so callers can append; after this read the field is no longer
        // null, and null versus empty matters to listEqualsNoOrder.
        if (this.excludedTables == null) {
            this.excludedTables = new ArrayList<>();
        }
        return this.excludedTables;
    }
    public LoadSqlInputUnion setExcludedTables(List<String> excludedTables) {
        this.excludedTables = excludedTables;
        return this;
    }

    public String getTableNameField() {
        return this.tableNameField;
    }
    public LoadSqlInputUnion setTableNameField(String tableNameField) {
        this.tableNameField = tableNameField;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LoadSqlInputUnion)) return false;
        if (!super.equals(obj)) return false;
        LoadSqlInputUnion other = (LoadSqlInputUnion)obj;

        // Example: matchedTables ["a", "b"] equals ["b", "a"], but ["a", "a"] does not equal ["a",
        // "b"] because the counts differ.
        return this.tablePattern.equals(other.tablePattern) &&
               Objects.equals(this.inclusiveTablePattern, other.inclusiveTablePattern) &&
               LoadInputUnion.listEqualsNoOrder(this.matchedTables, other.matchedTables) &&
               LoadInputUnion.listEqualsNoOrder(this.excludedTables, other.excludedTables) &&
               Objects.equals(this.tableNameField, other.tableNameField);
    }

    @Override
    public int hashCode() {
        // Uses hashNoOrder for both lists so that reordered but equal lists hash alike.
        return Objects.hash(super.hashCode(), tablePattern, inclusiveTablePattern, hashNoOrder(matchedTables), hashNoOrder(excludedTables), tableNameField);
    }
}
