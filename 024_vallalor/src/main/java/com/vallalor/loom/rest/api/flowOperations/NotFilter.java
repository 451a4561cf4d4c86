/*
 * Filter node wrapping one child filter as operand, so filters nest inside one another; the setter
 * returns this.
 */
package com.vallalor.loom.rest.api.flowOperations;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NotFilter extends Filter {
    @JsonProperty("operand")
    private Filter operand;

    public Filter getOperand() {
        return operand;
    }

    public NotFilter setOperand(Filter operand) {
        this.operand = operand;
        return this;
    }
}
