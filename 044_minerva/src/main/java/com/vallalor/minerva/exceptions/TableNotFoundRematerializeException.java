/*
 * Marker exception MinervaErrorHandler throws for one fixed error code; it adds nothing to its
 * base class.
 */
package com.vallalor.minerva.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

public class TableNotFoundRematerializeException extends MinervaRuntimeException
{
    public TableNotFoundRematerializeException(String errorMessage, ServerStatusInfo errorInfo)
    {
        super(errorMessage, errorInfo);
    }
}
