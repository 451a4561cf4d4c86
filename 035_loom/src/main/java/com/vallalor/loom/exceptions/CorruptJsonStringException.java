/*
 * User exception for JSON text that could not be processed. The offending string is both the
 * message parameter and a private field. The second constructor also passes the Jackson failure to
 * the parent.
 */
package com.vallalor.loom.exceptions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class CorruptJsonStringException extends LangUserException {
    private final String jsonString;

    public CorruptJsonStringException(@Nonnull ServerStatusInfo serverStatusInfo, String string) {
        super(serverStatusInfo, string);
        jsonString = string;
    }

    public CorruptJsonStringException(@Nonnull ServerStatusInfo serverStatusInfo, JsonProcessingException e, String string) {
        super(serverStatusInfo, e, string);
        jsonString = string;
    }
}
