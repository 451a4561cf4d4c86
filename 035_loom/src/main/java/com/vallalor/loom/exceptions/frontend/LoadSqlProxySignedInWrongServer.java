package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to a Load SQL Proxy Node that is signed into credentials for the wrong server.
 */
public class LoadSqlProxySignedInWrongServer extends NodePropertyError
{
    public LoadSqlProxySignedInWrongServer(@Nonnull final TableauErrorCode errorCode,
                                           final String property,
                                           final String nodeName,
                                           final String currServer)
    {
        // Node name precedes the current server in the parameters; both are strings, so swapping
        // them at the call site still compiles.
        super(errorCode, property, nodeName, currServer);
    }
}
