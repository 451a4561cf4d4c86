/*
 * Base exception for the errors raised here, carrying a ServerStatusInfo; each constructor
 * forwards its arguments unchanged to TableauRuntimeException.
 */
package com.vallalor.minerva.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauRuntimeException;

public class MinervaRuntimeException extends  TableauRuntimeException
{
    public MinervaRuntimeException(String message, ServerStatusInfo errorInfo)
    {
        super(message, errorInfo);
    }

    public MinervaRuntimeException(String message, ServerStatusInfo errorInfo, Throwable cause)
    {
        super(message, errorInfo, cause);
    }

    /**
     * Takes no message; what stands in for one is left to TableauRuntimeException.
     */
    public MinervaRuntimeException(ServerStatusInfo errorInfo, Throwable cause)
    {
        super(errorInfo, cause);
    }
}
