/*
 * Exception that carries an output location. The location is given to the superclass as its only
 * message argument and also kept in a public field.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class OutputNodeConflictsWithInputNodeException extends LangUserException {

    /**
     * Holds the same value that was passed to the superclass, so a catcher can read the location
     * directly instead of parsing the message.
     */
    public final String outputLocation;

    public OutputNodeConflictsWithInputNodeException(@Nonnull final ServerStatusInfo serverStatusInfo, String outputLocation) {
        super(serverStatusInfo, new Object[]{outputLocation});
        this.outputLocation = outputLocation;
    }
}
