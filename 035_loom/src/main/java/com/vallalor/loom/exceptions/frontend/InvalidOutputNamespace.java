/*
 * Reports an output endpoint whose namespace is invalid where it feeds an input endpoint, and
 * keeps both endpoints on the exception for whoever catches it.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.common.fileformat.InputEndpoint;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class InvalidOutputNamespace extends LangUserException
{
    /**
     * Public and final, so handlers read both endpoints directly instead of parsing the message.
     */
    public final OutputEndpoint invalidOutputEndpoint;
    public final InputEndpoint inputEndpoint;

    public InvalidOutputNamespace(@Nonnull final ServerStatusInfo serverStatusInfo,
                                  final OutputEndpoint invalidOutputEndpoint,
                                  final InputEndpoint inputEndpoint)
    {
        // Message arguments run input endpoint, then the bad output's namespace and node id, not
        // the constructor's order; a null invalidOutputEndpoint throws NullPointerException here.
        super(serverStatusInfo, new Object[]{inputEndpoint, invalidOutputEndpoint.namespace, invalidOutputEndpoint.nodeId});
        this.invalidOutputEndpoint = invalidOutputEndpoint;
        this.inputEndpoint = inputEndpoint;
    }
}
