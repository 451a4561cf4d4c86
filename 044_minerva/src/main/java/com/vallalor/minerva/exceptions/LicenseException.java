/*
 * Exception for licensing failures that keeps the licensing error code from the server reply
 * beside the message and status info handed to the base class.
 */
package com.vallalor.minerva.exceptions;

import com.vallalor.minerva.protobuf.LicensingErrorCode;
import com.elverel.server.status.reporting.ServerStatusInfo;

public class LicenseException extends MinervaRuntimeException
{
    private LicensingErrorCode licensingErrorCode;

    public LicenseException(String errorMessage, ServerStatusInfo errorInfo, LicensingErrorCode licensingErrorCode)
    {
        super(errorMessage, errorInfo);
        this.licensingErrorCode = licensingErrorCode;
    }

    public LicensingErrorCode getLicensingErrorCode()
    {
        return licensingErrorCode;
    }
}
