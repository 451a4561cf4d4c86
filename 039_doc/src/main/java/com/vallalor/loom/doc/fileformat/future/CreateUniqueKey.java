/*
 * Transform node that Jackson reads and writes with a columnNames property: a list of
 * StringParameter values, each of which may refer to flow parameters, naming the columns that form
 * the unique key of its output. Equality and hashing combine the base node's state with that list.
 */
package com.vallalor.loom.doc.fileformat.future;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Transform node that declares the given columns as the unique key of its output.
 */
public class CreateUniqueKey extends TransformNode {

    @JsonProperty("columnNames")
    @Nonnull
    private List<StringParameter> columnNames;

    /**
     * Leaves columnNames null until setColumnNames or deserialization of the columnNames property
     * fills it.
     */
    public CreateUniqueKey() {
    }

    public CreateUniqueKey(List<StringParameter> columnNames) {
        this.columnNames = columnNames;
    }

    public List<StringParameter> getColumnNames() {
        return columnNames;
    }

    /**
     * Returns this so calls can be chained.
     */
    public CreateUniqueKey setColumnNames(List<StringParameter> columnNames) {
        this.columnNames = columnNames;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CreateUniqueKey))
            return false;
        if (!super.equals(obj))
            return false;
        return Objects.equals(columnNames, ((CreateUniqueKey) obj).columnNames);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), columnNames);
    }
}
