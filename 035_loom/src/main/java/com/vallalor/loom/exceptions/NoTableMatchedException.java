/*
 * User exception for a lookup that matched no table; the error message is both the message
 * parameter and a public field.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class NoTableMatchedException extends LangUserException {
    public final String errorMessage;

    public NoTableMatchedException(@Nonnull ServerStatusInfo serverStatusInfo, String errorMessage) {
        super(serverStatusInfo, errorMessage);
        this.errorMessage = errorMessage;
    }
}
