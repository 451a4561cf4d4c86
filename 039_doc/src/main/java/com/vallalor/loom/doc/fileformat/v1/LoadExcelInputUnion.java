/*
 * Describes an Excel union load: on top of the file options inherited from LoadFileInputUnion it
 * adds a required sheet pattern, an inclusive flag, lists of matched and excluded sheet-and-file
 * maps, a table name field and a relation. Fluent setters return this for chaining, and Jackson
 * binds each field by its JsonProperty name. Equality first runs through LoadFileInputUnion and
 * LoadInputUnion and then compares these fields. It treats both sheet lists as unordered.
 */
package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LoadExcelInputUnion extends LoadFileInputUnion<LoadExcelInputUnion> {
    @NotNull
    @JsonProperty("sheetPattern")
    private String sheetPattern;

    @JsonProperty("inclusiveSheetPattern")
    private BoolParameter inclusiveSheetPattern;

    /**
     * Compared in equals as a multiset of maps, so order is ignored but duplicates count.
     */
    @JsonProperty("matchedSheetsAndFiles")
    private List<Map<String,String>> matchedSheetsAndFiles;

    @JsonProperty("excludedSheetsAndFiles")
    private List<Map<String,String>> excludedSheetsAndFiles;

    @JsonProperty("tableNameField")
    private String tableNameField;

    @JsonProperty("relation")
    private Relation relation;

    /**
     * Leaves every field null; Jackson fills them afterwards by name.
     */
    public LoadExcelInputUnion() {
        super();
    }

    /**
     * Shallow copy: both lists and the relation are the same instances as in other, so changing a
     * list's contents shows in both objects.
     */
    public LoadExcelInputUnion(LoadExcelInputUnion other) {
        super(other);
        this.sheetPattern = other.sheetPattern;
        this.inclusiveSheetPattern = other.inclusiveSheetPattern;
        this.matchedSheetsAndFiles = other.matchedSheetsAndFiles;
        this.excludedSheetsAndFiles = other.excludedSheetsAndFiles;
        this.tableNameField = other.tableNameField;
        this.relation = other.relation;
    }

    /**
     * Copies only the inherited file and union fields; every Excel-specific field, including the
     * required sheetPattern, stays null until set.
     */
    public LoadExcelInputUnion(LoadFileInputUnion other) {
        super(other);
    }

    public String getSheetPattern() {
        return this.sheetPattern;
    }
    public LoadExcelInputUnion setSheetPattern(String sheetPattern) {
        this.sheetPattern = sheetPattern;
        return this;
    }

    public BoolParameter getInclusiveSheetPattern() {
        return this.inclusiveSheetPattern;
    }
    public LoadExcelInputUnion setInclusiveSheetPattern(BoolParameter inclusiveSheetPattern) {
        this.inclusiveSheetPattern = inclusiveSheetPattern;
        return this;
    }

    public List<Map<String,String>> getMatchedSheetsAndFiles() {
        return this.matchedSheetsAndFiles;
    }
    public LoadExcelInputUnion setMatchedSheetsAndFiles(List<Map<String,String>> matchedSheetsAndFiles) {
        this.matchedSheetsAndFiles = matchedSheetsAndFiles;
        return this;
    }

    public List<Map<String,String>> getExcludedSheetsAndFiles() {
        return this.excludedSheetsAndFiles;
    }
    public LoadExcelInputUnion setExcludedSheetsAndFiles(List<Map<String,String>> excludedSheetsAndFiles) {
        this.excludedSheetsAndFiles = excludedSheetsAndFiles;
        return this;
    }

    public String getTableNameField() {
        return this.tableNameField;
    }
    public LoadExcelInputUnion setTableNameField(String tableNameField) {
        this.tableNameField = tableNameField;
        return this;
    }

    public Relation getRelation() { return this.relation; }
    public LoadExcelInputUnion setRelation(Relation relation) {
        this.relation = relation;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LoadExcelInputUnion)) return false;
        if (!super.equals(obj)) return false;
        LoadExcelInputUnion other = (LoadExcelInputUnion) obj;

        // The lists go through listEqualsNoOrder, so [m1, m2] matches [m2, m1] but not [m1, m1],
        // and a null list does not match an empty one.
        return Objects.equals(this.sheetPattern, other.sheetPattern) &&
               Objects.equals(this.inclusiveSheetPattern, other.inclusiveSheetPattern) &&
               LoadInputUnion.listEqualsNoOrder(this.matchedSheetsAndFiles, other.matchedSheetsAndFiles) &&
               LoadInputUnion.listEqualsNoOrder(this.excludedSheetsAndFiles, other.excludedSheetsAndFiles) &&
               Objects.equals(this.tableNameField, other.tableNameField) &&
               Objects.equals(this.relation, other.relation);
    }

    @Override
    public int hashCode() {
        // hashNoOrder sums element hashes and gives the same value for any ordering, which keeps
        // this hash consistent with the order-free equals above.
        return Objects.hash(super.hashCode(), sheetPattern, inclusiveSheetPattern, hashNoOrder(matchedSheetsAndFiles), hashNoOrder(excludedSheetsAndFiles), tableNameField, relation);
    }
}
