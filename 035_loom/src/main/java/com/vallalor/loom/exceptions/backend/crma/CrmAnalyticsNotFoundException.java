/*
 * Exception that takes the name of a missing resource. It forwards the name to the superclass with
 * a fixed bundle name.
 */
package com.vallalor.loom.exceptions.backend.crma;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class CrmAnalyticsNotFoundException extends LoomUserException {
    public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

    public CrmAnalyticsNotFoundException(
        @Nonnull final ServerStatusInfo serverStatusInfo,
        String resource) {
        // The resource string becomes the single message parameter after the bundle name.
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, resource);
    }
}
