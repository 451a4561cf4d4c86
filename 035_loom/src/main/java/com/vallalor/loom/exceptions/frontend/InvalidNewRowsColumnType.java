package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to having an invalid type in the new column name for the step.
 */
public class InvalidNewRowsColumnType extends NodePropertyError
{
    public InvalidNewRowsColumnType(@Nonnull final TableauErrorCode errorCode,
                                    final String property,
                                    final Object... params)
    {
        // Same shape as the column-name error: a fixed false flag, then the property and any
        // caller params in order.
        super(errorCode, false, property, params);
    }
}
