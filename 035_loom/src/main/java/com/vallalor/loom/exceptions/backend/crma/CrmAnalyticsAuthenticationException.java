/*
 * Exception that takes a server name. It forwards the name to the superclass together with a fixed
 * resource bundle name.
 */
package com.vallalor.loom.exceptions.backend.crma;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class CrmAnalyticsAuthenticationException extends LoomUserException {
    /**
     * The same bundle name string is declared separately in several sibling exception classes, so
     * a rename must be repeated in each one.
     */
    public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

    public CrmAnalyticsAuthenticationException(
        @Nonnull final ServerStatusInfo serverStatusInfo,
        String server) {
        // The bundle name is passed first and the server name after it, as the only message
        // parameter.
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, server);
    }
}
