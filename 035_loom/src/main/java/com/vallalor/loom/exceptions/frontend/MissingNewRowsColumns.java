package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to not naming two new column names in the step.
 */
public class MissingNewRowsColumns extends NodePropertyError
{
    public MissingNewRowsColumns(@Nonnull final TableauErrorCode errorCode,
                                 final String property,
                                 final Object... params)
    {
        // Reported when two names are missing; params follow the property and the flag is fixed
        // false.
        super(errorCode, false, property, params);
    }
}
