package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to having invalid types for both the split column and new column for the step.
 */
public class InvalidNewRowsTwoColumnType extends NodePropertyError
{
    public InvalidNewRowsTwoColumnType(@Nonnull final TableauErrorCode errorCode,
                                   final String property,
                                   final Object... params)
    {
        // Both columns are covered by one error; callers supply the details through params, which
        // follow the property.
        super(errorCode, false, property, params);
    }
}
