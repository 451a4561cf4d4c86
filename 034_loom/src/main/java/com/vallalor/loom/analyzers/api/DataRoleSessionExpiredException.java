package com.vallalor.loom.analyzers.api;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * The session used to reach the semantics (data role) service is no longer authenticated.
 */
public class DataRoleSessionExpiredException extends AnalyzerException {
    public DataRoleSessionExpiredException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable cause) {
        super(serverStatusInfo, cause);
    }
}
