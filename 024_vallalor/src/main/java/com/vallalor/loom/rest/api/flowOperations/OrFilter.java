/*
 * Filter node holding a list of child filters under the JSON property values, shaped like
 * AndFilter; the setter returns this for chaining.
 */
package com.vallalor.loom.rest.api.flowOperations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class OrFilter extends Filter {
    @JsonProperty("values")
    private List<Filter> values;

    public List<Filter> getValues() {
        return values;
    }

    public OrFilter setValues(List<Filter> values) {
        this.values = values;
        return this;
    }
}
