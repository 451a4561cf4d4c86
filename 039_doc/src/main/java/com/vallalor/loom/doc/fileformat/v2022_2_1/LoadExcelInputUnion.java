/*
 * Adds Excel settings to the shared file input union: sheet filters, a table-name field and a
 * relation, and can turn itself into the v1 Excel node. isDowngradable adds sheet-filter checks on
 * top of the parent's file-filter checks, and downgrade should only run when it returns true.
 * downgrade builds the v1 file part through the parent, groups matched inputs by file into sheet
 * maps, and turns the single sheet filter into a v1 sheet pattern.
 */
package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.v1.Relation;

import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LoadExcelInputUnion extends LoadFileInputUnion<LoadExcelInputUnion> {

    @JsonProperty("inputSheetFilters")
    @NotNull
    private List<LoadInputUnionInputFilter> inputSheetFilters;

    @JsonProperty("tableNameField")
    private String tableNameField;

    @JsonProperty("relation")
    private Relation relation;

    public LoadExcelInputUnion() {}

    public LoadExcelInputUnion(LoadFileInputUnion other) {
        super(other);
    }

    public LoadExcelInputUnion(com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion other) {
        super(other);
    }

    /**
     * The sheet filter list is shared with the source, not copied, so changing its contents
     * affects both objects.
     */
    public LoadExcelInputUnion(LoadExcelInputUnion other) {
        super(other);
        inputSheetFilters = other.inputSheetFilters;
        tableNameField = other.tableNameField;
        relation = other.relation;
    }

    public List<LoadInputUnionInputFilter> getInputSheetFilters() {
        return inputSheetFilters;
    }

    public LoadExcelInputUnion setInputSheetFilters(List<LoadInputUnionInputFilter> inputSheetFilters) {
        this.inputSheetFilters = inputSheetFilters;
        return this;
    }

    public String getTableNameField() {
        return tableNameField;
    }

    public LoadExcelInputUnion setTableNameField(String tableNameField) {
        this.tableNameField = tableNameField;
        return this;
    }

    public Relation getRelation() {
        return relation;
    }

    public LoadExcelInputUnion setRelation(Relation relation) {
        this.relation = relation;
        return this;
    }

    /**
     * Sheet filters pass when absent or empty, or when there is exactly one regex filter on the
     * sheet name; for example, a single regex filter on the file name attribute returns false, as
     * do two filters of any kind.
     */
    @Override
    public boolean isDowngradable() {
        if (!super.isDowngradable()) {
            return false;
        }
        if (inputSheetFilters == null || inputSheetFilters.isEmpty()) {
            return true;
        }
        if (inputSheetFilters.size() > 1) {
            return false;
        }
        return LoadInputUnionInputFilterConstants.FilterType.Regex.equals(inputSheetFilters.get(0).getFilterType())
                && LoadInputUnionInputFilterConstants.FilterAttribute.SheetName.equals(inputSheetFilters.get(0).getAttribute());
    }

    @Override
    public com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion downgrade() {
        com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion downgraded =
                new com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion(super.downgrade());
        downgraded.setRelation(this.relation).setTableNameField(this.tableNameField);

        // Group matched sheets by file: file -> (sheet -> file)
        Map<String, Map<String, String>> filesToMatchedSheetAndFile = new HashMap<>();
        // For example, inputs (a.xlsx, S1), (a.xlsx, S2) and (b.xlsx, S1) give two maps,
        // {S1=a.xlsx, S2=a.xlsx} and {S1=b.xlsx}; a repeated file and sheet pair collapses into
        // one entry.
        if (matchedInputs != null) {
            matchedInputs.forEach(
                    i -> {
                        String thisFile = i.getFileName();
                        String thisSheet = i.getSheetName();
                        filesToMatchedSheetAndFile.putIfAbsent(thisFile, new HashMap<>());
                        filesToMatchedSheetAndFile.get(thisFile).put(thisSheet, thisFile);
                    });
        }
        // HashMap values come in no set order, so the list order need not follow matchedInputs;
        // with no matched inputs the list is empty.
        downgraded.setMatchedSheetsAndFiles(new ArrayList<>(filesToMatchedSheetAndFile.values()));

        if (inputSheetFilters != null && !inputSheetFilters.isEmpty()) {
            // The cast needs the single filter to be a LoadInputUnionInputRegexFilter; a filter of
            // another class throws ClassCastException.
            LoadInputUnionInputRegexFilter filter =
                    (LoadInputUnionInputRegexFilter) inputSheetFilters.get(0);
            // Any inclusivity other than Exclusive, null included, makes the v1 sheet pattern
            // inclusive.
            downgraded
                    .setSheetPattern(filter.getPattern())
                    .setInclusiveSheetPattern(
                            new BoolParameter(
                                    !LoadInputUnionInputFilterConstants.FilterInclusivity.Exclusive.equals(filter.getIsInclusive())));
        } else {
            downgraded.setSheetPattern("");
        }
        return downgraded;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof LoadExcelInputUnion)) {
            return false;
        }
        // Parent fields are compared first; the Excel fields only matter once those match.
        if (!super.equals(obj)) {
            return false;
        }
        LoadExcelInputUnion other = (LoadExcelInputUnion) obj;
        // inputSheetFilters takes part in equality and in the hash.
        return Objects.equals(inputSheetFilters, other.inputSheetFilters)
                && Objects.equals(tableNameField, other.tableNameField) && Objects.equals(relation, other.relation);
    }

    @Override
    public int hashCode() {
        // Hashes the same three Excel fields that equals compares, plus the parent hash.
        return Objects.hash(super.hashCode(), inputSheetFilters, tableNameField, relation);
    }
}
