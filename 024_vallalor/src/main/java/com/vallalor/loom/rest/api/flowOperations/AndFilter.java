/*
 * Filter node holding a list of child filters under the JSON property values; its setter returns
 * this for chaining.
 */
package com.vallalor.loom.rest.api.flowOperations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AndFilter extends Filter {
    @JsonProperty
    private List<Filter> values;

    public List<Filter> getValues() {
        return values;
    }

    public AndFilter setValues(List<Filter> values) {
        this.values = values;
        return this;
    }
}
