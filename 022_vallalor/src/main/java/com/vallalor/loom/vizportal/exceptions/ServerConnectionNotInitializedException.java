/*
 * Signals use before the server connection is set up, passing the fixed text to the parent's
 * varargs constructor as its one message parameter.
 */
package com.vallalor.loom.vizportal.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class ServerConnectionNotInitializedException extends VizportalApiException {
    public ServerConnectionNotInitializedException(@Nonnull ServerStatusInfo serverStatusInfo) {
        super(serverStatusInfo, "connection to the server must be initialized first");
    }
}
