/*
 * Permission-denied runtime error built from a bare integer code. The code is wrapped into a
 * client-side ServerStatusInfo with PERMISSION_DENIED status for the parent, and is also kept as
 * an int for getErrorCode.
 */
package com.vallalor.loom.vizportal.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

public class VizportalPermissionsRuntimeException extends VizportalRuntimeException {
    private int errorCode;

    public VizportalPermissionsRuntimeException(int errorCode) {
        super(new ServerStatusInfo(
                new TableauErrorCode(errorCode),
                TableauErrorSource.Client,
                TableauStatusCode.PERMISSION_DENIED));
        this.errorCode = errorCode;
    }

    public int getErrorCode(){
        return this.errorCode;
    }
}
