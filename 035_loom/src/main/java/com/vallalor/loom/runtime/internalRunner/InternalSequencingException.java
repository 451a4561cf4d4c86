/*
 * User-facing error that carries server status info and reports the wrapped sequencing exception's
 * message as its own.
 */
package com.vallalor.loom.runtime.internalRunner;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class InternalSequencingException extends LangUserException {

    private final Exception sequencingException;

    public InternalSequencingException(final @Nonnull ServerStatusInfo serverStatusInfo, final Exception sequencingException) {
        super(serverStatusInfo, new Object[0]);
        this.sequencingException = sequencingException;
    }

    @Override
    public String getMessage() {
        // Needs a non-null wrapped exception; super receives no message arguments.
        return this.sequencingException.getMessage();
    }

}
