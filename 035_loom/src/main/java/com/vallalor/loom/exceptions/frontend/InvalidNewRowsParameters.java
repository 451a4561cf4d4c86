package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to having an invalid set of parameters for the step.
 */
public class InvalidNewRowsParameters extends NodePropertyError
{
    public InvalidNewRowsParameters(@Nonnull final TableauErrorCode errorCode, final String property)
    {
        // Only the property is passed, with no message parameters, and the flag is fixed false.
        super(errorCode, false, property);
    }
}
