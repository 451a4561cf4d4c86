/*
 * Exception that takes a server name. It forwards the name with a fixed bundle name to the
 * superclass.
 */
package com.vallalor.loom.exceptions.backend.dataCloud;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class SalesforceAuthenticationException extends LoomUserException {
    public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

    public SalesforceAuthenticationException(
        @Nonnull final ServerStatusInfo serverStatusInfo,
        String server) {
        // The server string is the only message parameter. It follows the fixed bundle name.
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, server);
    }
}
