/*
 * Exception with no parameters of its own. It passes only the status info and a fixed bundle name.
 */
package com.vallalor.loom.exceptions.backend.dataCloud;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class DataCloudIOException extends LoomUserException {
    public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

    public DataCloudIOException(@Nonnull final ServerStatusInfo serverStatusInfo) {
        // Nothing beyond the bundle name is supplied, so the message has no runtime detail.
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE);
    }
}
