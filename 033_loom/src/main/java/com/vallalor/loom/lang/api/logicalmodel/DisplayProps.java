/*
 * Holds an optional field order for display, set through a chainable setter and null until set.
 */
package com.vallalor.loom.lang.api.logicalmodel;

import com.vallalor.loom.common.FieldOrder;

import javax.annotation.Nullable;

public class DisplayProps {
    @Nullable
    private FieldOrder fieldOrder = null;

    public DisplayProps setFieldOrder(final FieldOrder fieldOrder) {
        this.fieldOrder = fieldOrder;
        return this;
    }

    public FieldOrder getFieldOrder() {
        return fieldOrder;
    }
}
