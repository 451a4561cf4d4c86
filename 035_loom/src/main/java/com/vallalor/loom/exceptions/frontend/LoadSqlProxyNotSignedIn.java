package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An error corresponding to a Load SQL Proxy Node that does not have the user credentials.
 */
public class LoadSqlProxyNotSignedIn extends NodePropertyError
{
    public LoadSqlProxyNotSignedIn(@Nonnull final TableauErrorCode errorCode,
                                                  final String property)
    {
        // Only the property is passed; no server or node name is reported, unlike the wrong-server
        // error.
        super(errorCode, property);
    }
}
