/*
 * Error for a field name rejected by the target, carrying the name in a field and as a superclass
 * argument.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class InvalidFieldNameForGoogleBigQuery extends NodePropertyError {
    public final String fieldName;

    public InvalidFieldNameForGoogleBigQuery(@Nonnull TableauErrorCode errorCode, String property, String fieldName) {
        super(errorCode, false, property, fieldName);
        this.fieldName = fieldName;
    }

    /**
     * Returns the same value as the public final field.
     */
    public String getFieldName() { return fieldName; }
}
