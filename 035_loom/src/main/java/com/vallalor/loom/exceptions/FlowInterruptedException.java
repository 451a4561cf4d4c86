/*
 * Transient exception for an interrupted flow; it carries only the server status info and no
 * message parameters.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangTransientException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class FlowInterruptedException extends LangTransientException {
    public FlowInterruptedException(@Nonnull ServerStatusInfo serverStatusInfo) {
        super(serverStatusInfo);
    }
}
