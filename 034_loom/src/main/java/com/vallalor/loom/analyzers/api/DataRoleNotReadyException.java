package com.vallalor.loom.analyzers.api;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * The semantics (data role) service could not label the values yet.
 */
public class DataRoleNotReadyException extends AnalyzerException {
    public DataRoleNotReadyException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable cause) {
        super(serverStatusInfo, cause);
    }
}
