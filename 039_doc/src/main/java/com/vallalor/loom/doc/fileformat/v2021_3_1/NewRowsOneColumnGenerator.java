/*
 * A generator defined by one source column plus start and end values, all stored as
 * StringParameter. Jackson selects it when generatorType is "newRowsOneColumnGenerator". The
 * constructor passes the new column name to NewRowsGenerator and keeps the other three values
 * itself. Nothing here parses or checks the start and end values; they are only held, exposed
 * through getters and setters, and compared.
 */
package com.vallalor.loom.doc.fileformat.v2021_3_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

/**
 * New rows one column generator. 
 */
public class NewRowsOneColumnGenerator extends NewRowsGenerator {
    @JsonProperty("columnName")
    private StringParameter columnName;

    /**
     * Kept as a string parameter whatever the column's type, so any conversion to numbers or dates
     * happens outside this class.
     */
    @JsonProperty("start")
    private StringParameter start;

    @JsonProperty("end")
    private StringParameter end;

    public NewRowsOneColumnGenerator(@JsonProperty("newColumnName") StringParameter newColumnName,
                                     @JsonProperty("columnName") StringParameter columnName,
                                     @JsonProperty("start") StringParameter start,
                                     @JsonProperty("end") StringParameter end) {
        super(newColumnName);
        this.columnName = columnName;
        this.start = start;
        this.end = end;
    }

    public StringParameter getColumnName() {
        return columnName;
    }

    public void setColumnName(StringParameter columnName) {
        this.columnName = columnName;
    }

    public StringParameter getStart() {
        return start;
    }

    public void setStart(StringParameter start) {
        this.start = start;
    }

    public StringParameter getEnd() {
        return end;
    }

    public void setEnd(StringParameter end) {
        this.end = end;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NewRowsOneColumnGenerator)) {
            return false;
        }
        // The base check compares only the new column name. The three fields here are then
        // compared with Objects.equals, so nulls match nulls.
        if (!super.equals(obj)) {
            return false;
        }
        NewRowsOneColumnGenerator newRowsOneColumnGenerator = (NewRowsOneColumnGenerator) obj;
        return Objects.equals(columnName, newRowsOneColumnGenerator.columnName) &&
                Objects.equals(start, newRowsOneColumnGenerator.start) &&
                Objects.equals(end, newRowsOneColumnGenerator.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),
                columnName,
                start,
                end);
    }
}
