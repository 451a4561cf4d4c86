/*
 * Node property error for an invalid table, carrying no message arguments.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to an Invalid Table
 */
public class InvalidTable extends NodePropertyError
{
    public InvalidTable(@Nonnull final TableauErrorCode errorCode,
                        final String property)
    {
        // A constant false flag is passed ahead of the property, and nothing follows it.
        super(errorCode, false, property);
    }
}
