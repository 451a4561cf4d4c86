/*
 * IO exception whose bundle name and message parameters are both chosen by the caller.
 */
package com.vallalor.loom.exceptions.backend.crma;

import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class CrmAnalyticsIOException extends LoomIOException {
    public CrmAnalyticsIOException(@Nonnull final ServerStatusInfo serverStatusInfo, final String bundleName, final Object... params) {
        // Nothing is fixed here. bundleName and params are forwarded unchanged, so the caller must
        // supply a bundle that matches the parameters.
        super(serverStatusInfo, bundleName, params);
    }
}
