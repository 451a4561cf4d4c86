/*
 * Exception with no parameters of its own. Only the status info and a fixed bundle name reach the
 * superclass.
 */
package com.vallalor.loom.exceptions.backend.dataCloud;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class DataCloudConflictException extends LoomUserException {
    public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

    public DataCloudConflictException(@Nonnull final ServerStatusInfo serverStatusInfo) {
        // No message parameters are passed, so the message cannot include any detail about the
        // call site.
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE);
    }
}
