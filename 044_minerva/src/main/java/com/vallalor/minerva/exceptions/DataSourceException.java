/*
 * Carries the data source error details unpacked from a server error reply: a headline, the
 * driver's message, a list of detail lines and a connection error code, alongside the status info
 * held by the base exception.
 */
package com.vallalor.minerva.exceptions;

import com.vallalor.minerva.protobuf.ConnectionErrorCode;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.List;

public class DataSourceException extends MinervaRuntimeException
{
    private String headline;
    private String driverErrorMessage;
    private List<String> details;
    private ConnectionErrorCode connectionErrorCode;

    public DataSourceException(String headline,
                               String driverErrorMessage,
                               List<String> details,
                               ConnectionErrorCode connectionErrorCode,
                               ServerStatusInfo errorInfo)
    {
        // The headline doubles as the exception message passed to the base class and is also kept
        // in its own field.
        super(headline, errorInfo);
        this.headline = headline;
        this.driverErrorMessage = driverErrorMessage;
        this.details = details;
        this.connectionErrorCode = connectionErrorCode;
    }

    public String getHeadline()
    {
        return headline;
    }

    public String getDriverErrorMessage()
    {
        return driverErrorMessage;
    }

    public List<String> getDetails()
    {
        // Returns the same list reference the constructor received; this class makes no copy of
        // it.
        return details;
    }

    public ConnectionErrorCode getConnectionErrorCode()
    {
        return connectionErrorCode;
    }
}
