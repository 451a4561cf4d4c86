/*
 * Reports an entity missing on the server, bound to the same resource bundle as the other
 * Vizportal exceptions. It extends LoomException directly, so it has no HTTP status override.
 * Constructors take a localized string, a plain message, a cause whose own message is reused, or a
 * cause with explicit message text and an optional message id.
 */
package com.vallalor.loom.vizportal.exceptions;

import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.common.exceptions.LoomException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An exception indicating the expected entity is not present on the Tableau server.
 */
public class VizportalNotFoundException extends LoomException {
    public static final String LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE =
        "loomTableauServerResourceBundle";

    public VizportalNotFoundException(@Nonnull ServerStatusInfo serverStatusInfo, I18nString message) {
        super(
            serverStatusInfo,
            LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE,
            message.messageId,
            null,
            message.getMessage()
        );
    }

    public VizportalNotFoundException(@Nonnull ServerStatusInfo serverStatusInfo, String message) {
        super(serverStatusInfo, LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE, message);
    }

    /**
     * The cause's message becomes the message parameter; a null cause fails here before the parent
     * is reached.
     */
    public VizportalNotFoundException(@Nonnull ServerStatusInfo serverStatusInfo, Exception ex) {
        super(serverStatusInfo, LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE, ex, ex.getMessage());
    }

    public VizportalNotFoundException(@Nonnull ServerStatusInfo serverStatusInfo, Exception ex, String message) {
        super(serverStatusInfo, LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE, ex, message);
    }

    public VizportalNotFoundException(@Nonnull ServerStatusInfo serverStatusInfo, Exception ex,
        String messageId, String message) {
        super(serverStatusInfo, LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE, messageId, ex, message);
    }
}
