/*
 * Carries the settings of a transform node: a list of column-name parameters, a filter type
 * (Undefined, Valid or Invalid) and a keep-only flag, each under its JSON key. Setters return this
 * so calls can be chained. Equality first runs the base TransformNode check and then compares the
 * three fields.
 */
package com.vallalor.loom.doc.fileformat.future;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

public class UniquenessFilter extends TransformNode {

    public enum UniquenessFilterType {
        Undefined,
        Valid,
        Invalid
    }

    @JsonProperty("columnNames")
    @Nonnull
    private List<StringParameter> columnNames;

    @JsonProperty("uniquenessFilterType")
    @Nonnull
    private UniquenessFilterType uniquenessFilterType;

    @JsonProperty("isKeepOnly")
    @Nonnull
    private BoolParameter isKeepOnly;

    public UniquenessFilter() {
    }

    public UniquenessFilter(List<StringParameter> columnNames, UniquenessFilterType uniquenessFilterType, BoolParameter isKeepOnly) {
        this.columnNames = columnNames;
        this.uniquenessFilterType = uniquenessFilterType;
        this.isKeepOnly = isKeepOnly;
    }

    public List<StringParameter> getColumnNames() {
        return columnNames;
    }

    public UniquenessFilter setColumnNames(List<StringParameter> columnNames) {
        this.columnNames = columnNames;
        return this;
    }

    public BoolParameter getIsKeepOnly() {
        return isKeepOnly;
    }

    public UniquenessFilter setIsKeepOnly(BoolParameter isKeepOnly) {
        this.isKeepOnly = isKeepOnly;
        return this;
    }

    public UniquenessFilterType getUniquenessFilterType() {
        return uniquenessFilterType;
    }

    public UniquenessFilter setUniquenessFilterType(UniquenessFilterType uniquenessFilterType) {
        this.uniquenessFilterType = uniquenessFilterType;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof UniquenessFilter))
            return false;
        // The base node comparison runs first, so filters with equal settings but different base
        // state are not equal.
        if (!super.equals(obj))
            return false;
        UniquenessFilter that = (UniquenessFilter) obj;
        // The column lists are compared element by element in order, so columns ["a","b"] and
        // ["b","a"] make different filters.
        return Objects.equals(columnNames, that.columnNames)
                && Objects.equals(uniquenessFilterType, that.uniquenessFilterType)
                && Objects.equals(isKeepOnly, that.isKeepOnly);
    }

    @Override
    public int hashCode() {
        // isKeepOnly is left out of the hash. Two filters that differ only in that flag share a
        // hash but still compare unequal, which the equals and hashCode contract allows.
        return Objects.hash(super.hashCode(),
                columnNames, uniquenessFilterType);
    }
}
