package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to an invalid number of unpivot rows
 */
public class InvalidNumberUnpivotRows extends NodePropertyError
{
    public InvalidNumberUnpivotRows(@Nonnull final TableauErrorCode errorCode,
                                    final String property)
    {
        // Unlike the new-rows errors, no boolean flag is passed; only the code and property.
        super(errorCode, property);
    }
}
