/*
 * Transient exception for an interrupted input union load; the node name is both the message
 * parameter and a public field.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangTransientException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class LoadInputUnionInterruptedException extends LangTransientException {
    public final String nodeName;

    public LoadInputUnionInterruptedException(@Nonnull ServerStatusInfo serverStatusInfo, String nodeName) {
        super(serverStatusInfo, nodeName);
        this.nodeName = nodeName;
    }
}
