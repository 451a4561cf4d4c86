/*
 * Node property error for an unpivot binding whose new field name is invalid; the offending value
 * is both the message argument and a stored field.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class InvalidUnpivotFieldNameInBinding extends NodePropertyError
{
    /**
     * Package-private with no getter, so only code in this package can read it.
     */
    final String invalidNewColumnValue;

    public InvalidUnpivotFieldNameInBinding(@Nonnull final TableauErrorCode errorCode,
                                            final String property,
                                            final String invalidNewColumnValue)
    {
        super(errorCode, property, invalidNewColumnValue);

        this.invalidNewColumnValue = invalidNewColumnValue;
    }
}
