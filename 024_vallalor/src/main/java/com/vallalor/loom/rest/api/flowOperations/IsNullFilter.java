/*
 * Filter node naming one field, serialized as fieldName, with a setter that returns this so calls
 * can be chained.
 */
package com.vallalor.loom.rest.api.flowOperations;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IsNullFilter extends Filter {
    @JsonProperty("fieldName")
    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }

    public IsNullFilter setFieldName(String fieldName) {
        this.fieldName = fieldName;
        return this;
    }
}
