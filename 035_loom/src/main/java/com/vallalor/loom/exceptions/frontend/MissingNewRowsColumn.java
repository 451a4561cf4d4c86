package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to not naming the new column name in the step.
 */
public class MissingNewRowsColumn extends NodePropertyError
{
    public MissingNewRowsColumn(@Nonnull final TableauErrorCode errorCode,
                                 final String property,
                                 final Object... params)
    {
        // Single-column form; the plural variant has the same constructor, so only the class tells
        // them apart.
        super(errorCode, false, property, params);
    }
}
