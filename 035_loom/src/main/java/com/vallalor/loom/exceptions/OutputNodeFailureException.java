/*
 * Exception that carries an error message string. The string is given to the superclass as its
 * only message argument and also exposed as a field.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class OutputNodeFailureException extends LangSystemException {

    /**
     * Holds the same string that was passed to the superclass. Because it is public and final,
     * callers can read it but cannot change it after construction.
     */
    public final String errorMessage;

    public OutputNodeFailureException(@Nonnull final ServerStatusInfo serverStatusInfo, String errorMessage) {
        super(serverStatusInfo, new Object[]{errorMessage});
        this.errorMessage = errorMessage;
    }
}
