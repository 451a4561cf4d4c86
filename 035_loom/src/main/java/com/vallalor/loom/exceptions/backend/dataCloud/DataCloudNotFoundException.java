/*
 * Exception that forwards any number of caller-supplied parameters with a fixed bundle name.
 */
package com.vallalor.loom.exceptions.backend.dataCloud;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class DataCloudNotFoundException extends LoomUserException {
    public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

    public DataCloudNotFoundException(@Nonnull final ServerStatusInfo serverStatusInfo, Object... params) {
        // params may be empty or hold several values. They are forwarded in the order given.
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, params);
    }
}
