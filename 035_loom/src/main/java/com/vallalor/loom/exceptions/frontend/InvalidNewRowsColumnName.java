package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to having an invalid or empty new column name in the step.
 */
public class InvalidNewRowsColumnName extends NodePropertyError
{
    public InvalidNewRowsColumnName(@Nonnull final TableauErrorCode errorCode,
                                     final String property,
                                     final Object... params)
    {
        // Passes a fixed false flag; extra params, possibly none, follow the property in the
        // caller's order.
        super(errorCode, false, property, params);
    }
}
