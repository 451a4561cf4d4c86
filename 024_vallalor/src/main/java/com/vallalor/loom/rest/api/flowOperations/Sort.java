package com.vallalor.loom.rest.api.flowOperations;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A sort of a flow operation request: the field (or expression) to sort on and its direction.
 */
public class Sort {
    @JsonProperty("field")
    private String field;
    @JsonProperty("ascending")
    private boolean ascending = true;

    public String getField() {
        return field;
    }

    public Sort setField(String field) {
        this.field = field;
        return this;
    }

    public boolean isAscending() {
        return ascending;
    }

    public Sort setAscending(boolean ascending) {
        this.ascending = ascending;
        return this;
    }
}
