/*
 * Exception with no parameters of its own. It passes only the status info and a fixed bundle name
 * to the superclass.
 */
package com.vallalor.loom.exceptions.backend.dataCloud;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class DataCloudDataSpaceNotFoundException extends LoomUserException {
    public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

    public DataCloudDataSpaceNotFoundException(@Nonnull final ServerStatusInfo serverStatusInfo) {
        // The varargs list is left empty, so the message carries no runtime values.
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE);
    }
}
