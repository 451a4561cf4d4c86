/*
 * Node property error for an unpivot binding with an invalid literal; the literal is both the
 * message argument and a stored field.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class InvalidUnpivotLiteralBinding extends NodePropertyError
{
    /**
     * Package-private with no getter, so only code in this package can read it.
     */
    final String invalidLiteralValue;

    public InvalidUnpivotLiteralBinding(@Nonnull final TableauErrorCode errorCode,
                                        final String property,
                                        final String invalidLiteralValue)
    {
        super(errorCode, property, invalidLiteralValue);

        this.invalidLiteralValue = invalidLiteralValue;
    }
}
