/*
 * User exception that takes the affected output nodes as one string, used as the only message
 * parameter and exposed as a public field.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class IncrementalBundleMixRefreshTypeException extends LangUserException {
    public final String outputNodes;

    public IncrementalBundleMixRefreshTypeException(@Nonnull ServerStatusInfo serverStatusInfo, String outputNodes) {
        super(serverStatusInfo, outputNodes);
        this.outputNodes = outputNodes;
    }
}
