package com.vallalor.loom.doc.fileformat.future;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.TransformNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Transform node that drops the unique key declared on the named columns of its input.
 */
public class RemoveUniqueKey extends TransformNode {

    @JsonProperty("columnNames")
    private List<StringParameter> columnNames = new ArrayList<>();

    /**
     * The columns whose unique key is removed; each may name a parameter.
     */
    public List<StringParameter> getColumnNames() {
        return columnNames;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RemoveUniqueKey && super.equals(obj)
                && Objects.equals(columnNames, ((RemoveUniqueKey) obj).columnNames);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), columnNames);
    }
}
