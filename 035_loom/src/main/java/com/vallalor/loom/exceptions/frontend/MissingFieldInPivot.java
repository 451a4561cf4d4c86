package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to having a pivot field that is missing a required field.
 */
public class MissingFieldInPivot extends NodePropertyError
{
    final String missingFieldType;

    public MissingFieldInPivot(@Nonnull final TableauErrorCode errorCode,
                               final String missingFieldType,
                               final String property)
    {
        // The missing field type, not a name, is the only message parameter; it follows the
        // property.
        super(errorCode, property, missingFieldType);

        this.missingFieldType = missingFieldType;
    }
}
