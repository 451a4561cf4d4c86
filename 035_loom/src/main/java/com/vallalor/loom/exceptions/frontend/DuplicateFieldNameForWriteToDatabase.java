/*
 * Error raised for a repeated field name when writing to a database; the name follows the property
 * in the superclass arguments and is kept for callers.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class DuplicateFieldNameForWriteToDatabase extends NodePropertyError {
    public final String fieldName;

    public DuplicateFieldNameForWriteToDatabase(@Nonnull TableauErrorCode errorCode, String property, String fieldName) {
        super(errorCode, false, property, fieldName);
        this.fieldName = fieldName;
    }

    /**
     * Accessor that returns the same value as the public final field.
     */
    public String getFieldName() { return fieldName; }
}
