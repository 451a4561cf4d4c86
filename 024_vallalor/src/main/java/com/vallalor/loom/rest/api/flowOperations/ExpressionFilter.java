/*
 * Filter node carrying a single expression string, serialized by Jackson as expression, with a
 * setter that returns the same instance.
 */
package com.vallalor.loom.rest.api.flowOperations;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ExpressionFilter extends Filter {
    @JsonProperty("expression")
    private String expression;

    public String getExpression() {
        return expression;
    }

    public ExpressionFilter setExpression(String expression) {
        this.expression = expression;
        return this;
    }
}
