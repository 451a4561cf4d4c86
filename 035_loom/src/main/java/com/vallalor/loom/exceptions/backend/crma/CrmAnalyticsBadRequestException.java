/*
 * Exception that takes a server name and a cause. Both are passed straight to the superclass
 * without a bundle constant.
 */
package com.vallalor.loom.exceptions.backend.crma;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class CrmAnalyticsBadRequestException extends LoomUserException {

    public CrmAnalyticsBadRequestException(
        @Nonnull final ServerStatusInfo serverStatusInfo,
        String server,
        Throwable cause) {
        // Unlike the siblings, this call passes no bundle name. The server string and the cause
        // are forwarded as they are.
        super(serverStatusInfo, server, cause);
    }
}
