/*
 * Exception type for this area that carries a ServerStatusInfo describing the error; every
 * constructor passes its arguments unchanged to TableauRuntimeException.
 */
package com.vallalor.loom.vizportal.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauRuntimeException;

import javax.annotation.Nonnull;

public class VizportalRuntimeException extends TableauRuntimeException {

    /**
     * Only this constructor marks the status info as non-null; the others carry no such
     * annotation.
     */
    public VizportalRuntimeException(@Nonnull ServerStatusInfo errorInfo) {
        super(errorInfo);
    }

    public VizportalRuntimeException(String detailMessage, ServerStatusInfo errorInfo) {
        super(detailMessage, errorInfo);
    }

    public VizportalRuntimeException(String detailMessage, ServerStatusInfo errorInfo, Throwable cause) {
        super(detailMessage, errorInfo, cause);
    }

    public VizportalRuntimeException(ServerStatusInfo errorInfo, Throwable cause) {
        super(errorInfo, cause);
    }
}
