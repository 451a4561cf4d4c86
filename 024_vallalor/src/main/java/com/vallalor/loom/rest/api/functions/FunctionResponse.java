/*
 * Response body carrying expression functions grouped under string keys, where one key can hold
 * several functions in insertion order.
 */
package com.vallalor.loom.rest.api.functions;

import com.google.common.collect.ListMultimap;
import com.vallalor.loom.lang.api.types.ExpressionFunction;

public class FunctionResponse {

    /**
     * Stored exactly as passed to the setter, and null until the setter is called.
     */
    private ListMultimap<String, ExpressionFunction> results;

    public FunctionResponse() {}
   
    public ListMultimap<String, ExpressionFunction> getResults() {
        return results;
    }

    /**
     * Returns this for chaining.
     */
    public FunctionResponse setResults(ListMultimap<String, ExpressionFunction> results) {
        this.results = results;
        return this;
    }
}
