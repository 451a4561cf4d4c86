/*
 * Error for a bulk column rename whose name is empty, carrying both the original and the new name.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class EmptyColumnNameForBulkRenameColumns extends NodePropertyError {
    public final String originalFieldName;
    public final String newFieldName;

    public EmptyColumnNameForBulkRenameColumns(@Nonnull TableauErrorCode errorCode, String property, String originalFieldName, String newFieldName) {
        // Argument order is property, then original name, then new name; the same two values are
        // also stored in the fields below.
        super(errorCode, false, property, originalFieldName, newFieldName);
        this.originalFieldName = originalFieldName;
        this.newFieldName = newFieldName;
    }
}
