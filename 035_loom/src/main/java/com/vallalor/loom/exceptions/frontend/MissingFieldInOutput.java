/*
 * Node property error naming one required field missing from an output field set; it can be raised
 * as a warning and exposes the name through a getter.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to having an output field set that is missing a required field.
 */
public class MissingFieldInOutput extends NodePropertyError
{
    final String missingFieldName;

    public MissingFieldInOutput(@Nonnull final TableauErrorCode errorCode,
                                final boolean isWarning,
                                final String missingFieldName,
                                final String property)
    {
        // Parameters arrive as isWarning, name, property but are forwarded as constant true,
        // isWarning, property, then the name as message argument.
        super(errorCode, true, isWarning, property, missingFieldName);

        this.missingFieldName = missingFieldName;
    }
    public String getMissingFieldName()
    {
        return missingFieldName;
    }
}
