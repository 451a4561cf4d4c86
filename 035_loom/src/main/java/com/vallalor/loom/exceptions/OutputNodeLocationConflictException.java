/*
 * Exception that carries an output location. It is built the same way as the sibling conflict
 * exception: one message argument, also kept in a field.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class OutputNodeLocationConflictException extends LangUserException {

    /**
     * Holds the same location that was passed to the superclass, so code that catches this
     * exception can read it directly.
     */
    public final String outputLocation;

    public OutputNodeLocationConflictException(@Nonnull final ServerStatusInfo serverStatusInfo, String outputLocation) {
        super(serverStatusInfo, new Object[]{outputLocation});
        this.outputLocation = outputLocation;
    }
}
