/*
 * Node property error for several required fields missing from an output field set, held as one
 * string that is the message argument and readable by getter.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to having an output field set that is missing several required fields.
 */
public class MissingFieldsInOutput extends NodePropertyError
{
    final String missingFieldNames;

    public MissingFieldsInOutput(@Nonnull final TableauErrorCode errorCode,
                                 final boolean isWarning,
                                 final String missingFieldNames,
                                 final String property)
    {
        // Parameters arrive as isWarning, names, property but are forwarded as constant true,
        // isWarning, property, then the names string.
        super(errorCode, true, isWarning, property, missingFieldNames);

        this.missingFieldNames = missingFieldNames;
    }
    public String getMissingFieldNames()
    {
        return missingFieldNames;
    }
}
