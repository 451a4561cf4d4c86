/*
 * Holds an immutable list of per-field sort orders, read from JSON through the fieldOrders
 * property. It can only be edited by copying it into an OrderBuilder with toBuilder.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.FieldOrder;

import javax.annotation.concurrent.Immutable;

@Immutable
public class Order {

    @JsonProperty("fieldOrders")
    final private ImmutableList<FieldOrder> fieldOrders;

    @JsonCreator
    public Order(
            @JsonProperty("fieldOrders") ImmutableList<FieldOrder> fieldOrders
    ) {
        this.fieldOrders = fieldOrders;
    }

    public ImmutableList<FieldOrder> getFieldOrders() {
        return fieldOrders;
    }

    /**
     * The builder receives this same immutable list and swaps it for a mutable copy on first
     * access.
     */
    public OrderBuilder toBuilder() {
        return new OrderBuilder(fieldOrders);
    }
}
