/*
 * Exception for a failed data upload. The caller chooses both the bundle and the parameters.
 */
package com.vallalor.loom.exceptions.backend.crma;

import com.vallalor.loom.common.exceptions.LoomException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class CrmAnalyticsUploadDataFailedException extends LoomException {
    public CrmAnalyticsUploadDataFailedException(@Nonnull final ServerStatusInfo serverStatusInfo, final String bundleName, final Object... params) {
        // bundleName and params are forwarded unchanged. No fixed bundle is used here.
        super(serverStatusInfo, bundleName, params);
    }
}
