/*
 * Reports a prep parameter that is invalid for a node property, with or without an underlying
 * cause.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An exception corresponding to an invalid prep parameter being used.
 */
public class InvalidPrepParameterException extends NodePropertyError
{
    public InvalidPrepParameterException(@Nonnull TableauErrorCode errorCode, final String property, final String entityId)
    {
        super(errorCode, property, entityId);
    }

    /**
     * Same as the first constructor but chains the throwable that exposed the bad parameter;
     * property and entityId are forwarded in the same order.
     */
    public InvalidPrepParameterException(@Nonnull TableauErrorCode errorCode, final Throwable cause, final String property, final String entityId)
    {
        super(errorCode, cause, property, entityId);
    }
}
