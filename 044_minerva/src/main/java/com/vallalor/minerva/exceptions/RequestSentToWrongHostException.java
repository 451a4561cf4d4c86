/*
 * Thrown by MinervaErrorHandler for one fixed code, after it registers a channel for the host the
 * server assigned.
 */
package com.vallalor.minerva.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

public class RequestSentToWrongHostException extends MinervaRuntimeException
{
    public RequestSentToWrongHostException(String errorMessage, ServerStatusInfo errorInfo)
    {
        super(errorMessage, errorInfo);
    }
}
