package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to having null fields for the step.
 */
public class InvalidNewRowsWithNullFields extends NodePropertyError
{
    public InvalidNewRowsWithNullFields(@Nonnull final TableauErrorCode errorCode, final String property)
    {
        // Carries only the property, with no parameters naming which fields are null.
        super(errorCode, false, property);
    }
}
