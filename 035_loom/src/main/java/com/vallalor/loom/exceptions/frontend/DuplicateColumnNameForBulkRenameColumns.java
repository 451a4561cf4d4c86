/*
 * Reports a duplicated column name in a bulk column rename. The name is passed to
 * NodePropertyError after the property and is also kept in a public field.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class DuplicateColumnNameForBulkRenameColumns extends NodePropertyError {
    /**
     * Same value as the last superclass argument.
     */
    public final String fieldName;

    public DuplicateColumnNameForBulkRenameColumns(@Nonnull TableauErrorCode errorCode, String property, String fieldName) {
        super(errorCode, false, property, fieldName);
        this.fieldName = fieldName;
    }
}
