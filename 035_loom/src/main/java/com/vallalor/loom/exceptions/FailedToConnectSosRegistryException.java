/*
 * User exception for a failed connection to the Sos registry, handing true and its parameters to
 * LangUserException.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class FailedToConnectSosRegistryException extends LangUserException {
    public FailedToConnectSosRegistryException(@Nonnull ServerStatusInfo serverStatusInfo, Object... params) {
        super(serverStatusInfo, true, params);
    }
}
