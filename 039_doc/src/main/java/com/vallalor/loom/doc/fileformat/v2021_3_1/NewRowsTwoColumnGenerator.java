/*
 * A generator defined by a start column and an end column, both StringParameter values. Jackson
 * selects it when generatorType is "newRowsTwoColumnGenerator". The constructor forwards the new
 * column name to NewRowsGenerator and stores the two column parameters, and setters can replace
 * any of them later.
 */
package com.vallalor.loom.doc.fileformat.v2021_3_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

/**
 * New rows two column generator.
 */
public class NewRowsTwoColumnGenerator extends NewRowsGenerator {
    @JsonProperty("startColumn")
    private StringParameter startColumn;

    @JsonProperty("endColumn")
    private StringParameter endColumn;

    public NewRowsTwoColumnGenerator(@JsonProperty("newColumnName") StringParameter newColumnName,
                                     @JsonProperty("startColumn") StringParameter startColumn,
                                     @JsonProperty("endColumn") StringParameter endColumn) {
        super(newColumnName);
        this.startColumn = startColumn;
        this.endColumn = endColumn;
    }

    public StringParameter getStartColumn() {
        return startColumn;
    }

    public void setStartColumn(StringParameter startColumn) {
        this.startColumn = startColumn;
    }

    public StringParameter getEndColumn() {
        return endColumn;
    }

    public void setEndColumn(StringParameter endColumn) {
        this.endColumn = endColumn;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Rejects a one-column generator before the base class gets a chance to match it on the
        // new column name alone, since the base only checks instanceof NewRowsGenerator.
        if (!(obj instanceof NewRowsTwoColumnGenerator)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        NewRowsTwoColumnGenerator newRowsTwoColumnGenerator = (NewRowsTwoColumnGenerator) obj;
        return  Objects.equals(startColumn, newRowsTwoColumnGenerator.startColumn) &&
                Objects.equals(endColumn, newRowsTwoColumnGenerator.endColumn);
    }

    @Override
    public int hashCode() {
        // Starts from the base hash of the new column name and adds both columns, mirroring what
        // equals compares.
        return Objects.hash(super.hashCode(),
                startColumn,
                endColumn);
    }
}
