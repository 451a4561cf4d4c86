/*
 * Node property error that flags the "/connectionId" property, passes false to NodePropertyError
 * and keeps the unresolved connection id in a public field.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

public class InvalidConnectionReferenceException extends NodePropertyError {
    public final String connectionId;

    public InvalidConnectionReferenceException(@Nonnull TableauErrorCode errorCode, String connectionId) {
        super(errorCode, false, "/connectionId");
        this.connectionId = connectionId;
    }
}
