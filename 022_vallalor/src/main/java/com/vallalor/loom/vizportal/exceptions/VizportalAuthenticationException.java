/*
 * Wraps an authentication failure cause, passing the cause together with its own message on to the
 * parent.
 */
package com.vallalor.loom.vizportal.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class VizportalAuthenticationException extends VizportalApiException {
    public VizportalAuthenticationException(@Nonnull ServerStatusInfo serverStatusInfo, Exception ex) {
        super(serverStatusInfo, ex, ex.getMessage());
    }
}
