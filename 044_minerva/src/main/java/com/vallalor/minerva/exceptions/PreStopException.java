/*
 * Marker exception that MinervaErrorHandler throws for one fixed error code; it adds nothing to
 * its base class.
 */
package com.vallalor.minerva.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

public class PreStopException extends MinervaRuntimeException
{
    public PreStopException(String errorMessage, ServerStatusInfo errorInfo)
    {
        super(errorMessage, errorInfo);
    }
}
