/*
 * Wraps a list of field parameters as one value object, so it can be stored as a single cache
 * value and rebuilt by Jackson through the annotated constructor.
 */
package com.vallalor.loom.nodeCache;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;

import java.util.List;
import java.util.Objects;

public class FieldParameterList {
    private List<FieldParameter> fieldParameterList;

    /**
     * The property name matches the one Jackson derives from getFieldParameterList, so an object
     * that has been written out reads back through this constructor.
     */
    @JsonCreator
    public FieldParameterList(
            @JsonProperty("fieldParameterList") List<FieldParameter> fieldParameterList) {
        this.fieldParameterList = fieldParameterList;
    }

    public void setFieldParameterList(List<FieldParameter> fieldParameterList) {
        this.fieldParameterList = fieldParameterList;
    }

    public List<FieldParameter> getFieldParameterList() {
        return fieldParameterList;
    }

    /**
     * Equality and the hash depend only on the wrapped list, and a null list equals another null
     * list.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FieldParameterList)) return false;

        return Objects.equals(fieldParameterList, ((FieldParameterList) obj).fieldParameterList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldParameterList);
    }
}
