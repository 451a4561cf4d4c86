/*
 * Abstract base for the generators held by NewRows: each carries the name of the column to create.
 * Jackson picks the concrete subclass from a generatorType property. Subclasses add their own
 * source-column parameters and call this equals and hashCode first.
 */
package com.vallalor.loom.doc.fileformat.v2021_3_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.Objects;

/**
 * New rows generator. 
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "generatorType")
@JsonSubTypes({
        // Type ids map JSON to classes; for example {"generatorType":"newRowsTwoColumnGenerator",
        // ...} builds a NewRowsTwoColumnGenerator. An id not listed here is rejected by default.
        @JsonSubTypes.Type(
                value = NewRowsOneColumnGenerator.class,
                name = "newRowsOneColumnGenerator"),
        @JsonSubTypes.Type(
                value = NewRowsTwoColumnGenerator.class,
                name = "newRowsTwoColumnGenerator")
})
public abstract class NewRowsGenerator {
    @JsonProperty("newColumnName")
    private StringParameter newColumnName;

    public NewRowsGenerator(@JsonProperty("newColumnName") StringParameter newColumnName) {
        this.newColumnName = newColumnName;
    }

    public StringParameter getNewColumnName() {
        return newColumnName;
    }

    public void setNewColumnName(StringParameter newColumnName) {
        this.newColumnName = newColumnName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // This is only an instanceof test, so generators of any subclass match here when their new
        // column names are equal. Subclasses add their own type checks.
        if (!(obj instanceof NewRowsGenerator)) {
            return false;
        }
        NewRowsGenerator newRowsGenerator = (NewRowsGenerator) obj;
        return Objects.equals(newColumnName, newRowsGenerator.newColumnName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(newColumnName);
    }
}
