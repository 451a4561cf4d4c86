package com.vallalor.loom.common;

import javax.annotation.Nullable;

/**
 * Specifies the fields of an Output or View command, expressed as a list of  string field ids.  The order
 * of the elements in the list determines the order of the fields in the output dataset.
 *
 */
public class FieldOrder
{
    /** The field ordering as a list of field identifiers. */
    private @Nullable String[] fieldOrdering;

    /**
     * Returns the stored array itself, which is null until set.
     */
    public String[] getFieldOrdering()
    {
        return fieldOrdering;
    }

    public FieldOrder setFieldOrdering(String[] fieldOrdering)
    {
        // Stores the caller's array as given. The method returns this so calls can be chained.
        this.fieldOrdering = fieldOrdering;
        return this;
    }
}
