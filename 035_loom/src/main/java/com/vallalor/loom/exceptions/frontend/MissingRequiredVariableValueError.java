/*
 * Node property error for a required variable with no value, pinned to the fixed property
 * "/RequiredVariableValue".
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to a missing required variable value
 */
public class MissingRequiredVariableValueError extends NodePropertyError
{
    public final String variableName;

    public MissingRequiredVariableValueError(@Nonnull TableauErrorCode errorCode, String variableName)
    {
        // Callers give no property; the variable name is the sole message argument and is also
        // exposed as a public field.
        super(errorCode, false, "/RequiredVariableValue", variableName);
        this.variableName = variableName;
    }
}
