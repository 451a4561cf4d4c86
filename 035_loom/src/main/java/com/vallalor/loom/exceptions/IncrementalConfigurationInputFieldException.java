/*
 * User exception about an input field of an incremental configuration, forwarding true and its
 * parameters to LangUserException unchanged.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class IncrementalConfigurationInputFieldException extends LangUserException {
    public IncrementalConfigurationInputFieldException(@Nonnull ServerStatusInfo serverStatusInfo, Object... params) {
        super(serverStatusInfo, true, params);
    }
}
