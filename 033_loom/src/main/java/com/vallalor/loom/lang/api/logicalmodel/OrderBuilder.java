/*
 * Mutable counterpart of Order that gathers FieldOrder entries and freezes them into an
 * ImmutableList in build.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.FieldOrder;

import java.util.ArrayList;
import java.util.List;

public class OrderBuilder {
    private List<FieldOrder> fieldOrders = new ArrayList<>();

    public OrderBuilder() {
    }

    public OrderBuilder(List<FieldOrder> fieldOrders) {
        this.fieldOrders = fieldOrders;
    }

    /**
     * This is copy-on-write: a list from Order.toBuilder is immutable, so it is replaced by an
     * ArrayList copy before anything is added. Any other list passed in is kept and changed in
     * place, so the caller shares it.
     */
    public List<FieldOrder> getFieldOrders() {
        if (fieldOrders instanceof ImmutableList) {
            fieldOrders = new ArrayList<>(fieldOrders);
        }
        return fieldOrders;
    }

    public OrderBuilder setFieldOrders(List<FieldOrder> fieldOrders) {
        this.fieldOrders = fieldOrders;
        return this;
    }

    public OrderBuilder addFieldOrder(FieldOrder fieldOrder) {
        // The assert is checked only when assertions are enabled. ImmutableList.copyOf in build
        // rejects null elements in any case.
        assert fieldOrder != null;
        getFieldOrders().add(fieldOrder);
        return this;
    }

    public Order build() {
        return new Order(ImmutableList.copyOf(fieldOrders));
    }
}
