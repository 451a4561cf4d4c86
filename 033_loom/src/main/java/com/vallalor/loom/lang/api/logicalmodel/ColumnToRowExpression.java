/*
 * Wraps an immutable list of column-to-row bindings and gives it value semantics: equality,
 * hashing and text form all come from the list, with a null list handled explicitly in each.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ColumnToRowExpression {
    @JsonProperty
    private final ImmutableList<ColumnToRowBinding> bindings;

    @JsonCreator
    public ColumnToRowExpression(@JsonProperty("bindings") ImmutableList<ColumnToRowBinding> bindings) {
        this.bindings = bindings;
    }

    public ImmutableList<ColumnToRowBinding> getBindings() {
        return bindings;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColumnToRowExpression)) {
            return false;
        }
        ColumnToRowExpression that = (ColumnToRowExpression) obj;
        // Two expressions with null lists are equal, and a null list never equals a non-null one.
        return this.bindings == null
                ? that.getBindings() == null
                : this.bindings.equals(that.getBindings());
    }

    @Override
    public String toString() {
        return bindings == null ? super.toString() : bindings.toString();
    }

    @Override
    public int hashCode() {
        // Zero for a null list keeps hashCode consistent with equals, since any two null-list
        // instances compare equal.
        return bindings == null ? 0 : bindings.hashCode();
    }
}
