/*
 * Base exception for Vizportal communication failures, binding every message to the same resource
 * bundle and optionally carrying an HTTP status code. The constructors differ in whether they take
 * a localized string, raw message parameters, a cause, or an explicit message id. Only the
 * int-taking constructor records a status code; otherwise getHttpStatusCode falls back to the
 * status info.
 */
package com.vallalor.loom.vizportal.exceptions;

import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.common.exceptions.LoomException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * An exception indicating some failure to connect/communicate with Vizportal
 * due to an internal issue.
 */
public class VizportalApiException extends LoomException {
    /**
     * Set only by the int constructor and stored as text; null for every other constructor.
     */
    private String httpStatusCode;
    public static final String LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE =
        "loomTableauServerResourceBundle";

    public VizportalApiException(@Nonnull ServerStatusInfo serverStatusInfo, I18nString message) {
        super(
            serverStatusInfo,
            LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE,
            message.messageId,
            null,
            message.getMessage()
        );
    }

    public VizportalApiException(@Nonnull ServerStatusInfo serverStatusInfo, I18nString message, int httpStatusCode) {
        super(serverStatusInfo, LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE, message.messageId, null, message.getMessage());
        this.httpStatusCode = Integer.toString(httpStatusCode);
    }

    public VizportalApiException(@Nonnull ServerStatusInfo serverStatusInfo, Object... params) {
        super(serverStatusInfo, LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE, params);
    }

    public VizportalApiException(@Nonnull ServerStatusInfo serverStatusInfo, Exception ex) {
        super(serverStatusInfo, LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE, ex, ex.getMessage());
    }

    public VizportalApiException(@Nonnull ServerStatusInfo serverStatusInfo,
        Exception ex, Object... params) {
        super(serverStatusInfo, LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE, ex, params);
    }

    public VizportalApiException(@Nonnull ServerStatusInfo serverStatusInfo, Exception ex,
        String messageId, Object... params) {
        super(serverStatusInfo, LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE, messageId, ex, params);
    }

    /**
     * Returns the stored code when one was given, else the code from the base class's status info.
     * For example, an exception built with 507 reports "507" regardless of what the status info
     * holds.
     */
    public String getHttpStatusCode() {
        return StringUtils.isEmpty(this.httpStatusCode)
            ? Integer.toString(getServerStatusInfo()
            .getHttpStatusCode()) : this.httpStatusCode;
    }
}
