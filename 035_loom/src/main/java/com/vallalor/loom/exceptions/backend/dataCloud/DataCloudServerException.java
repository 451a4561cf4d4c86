/*
 * Exception that takes an object name. It forwards the name with a fixed bundle name to the
 * superclass.
 */
package com.vallalor.loom.exceptions.backend.dataCloud;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class DataCloudServerException extends LoomUserException {
    public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

    public DataCloudServerException(@Nonnull final ServerStatusInfo serverStatusInfo, String objectName) {
        // objectName becomes the single message parameter after the bundle name.
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, objectName);
    }
}
