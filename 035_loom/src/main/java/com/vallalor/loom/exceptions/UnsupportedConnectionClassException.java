/*
 * Exception that carries a connection class name. The name is given to the superclass as its only
 * message argument and also kept in a public field.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class UnsupportedConnectionClassException extends LangUserException {

    /**
     * Holds the same string that was passed to the superclass, for callers that need the class
     * name without formatting the message.
     */
    public final String connectionClass;

    public UnsupportedConnectionClassException(@Nonnull final ServerStatusInfo serverStatusInfo, String connectionClass) {
        super(serverStatusInfo, new Object[]{connectionClass});
        this.connectionClass = connectionClass;
    }
}
