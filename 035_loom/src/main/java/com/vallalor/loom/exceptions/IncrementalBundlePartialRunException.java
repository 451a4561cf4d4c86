/*
 * User exception for a partial run of an incremental bundle, with the output nodes as one string
 * that is both the message parameter and a public field.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class IncrementalBundlePartialRunException extends LangUserException {
    public final String outputNodes;

    public IncrementalBundlePartialRunException(@Nonnull ServerStatusInfo serverStatusInfo, String outputNodes) {
        super(serverStatusInfo, outputNodes);
        this.outputNodes = outputNodes;
    }
}
