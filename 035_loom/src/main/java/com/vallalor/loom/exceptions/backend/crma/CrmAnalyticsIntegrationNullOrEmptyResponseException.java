/*
 * Exception for a null or empty response. It extends LoomException rather than LoomUserException
 * and forwards any number of parameters with a fixed bundle name.
 */
package com.vallalor.loom.exceptions.backend.crma;

import com.vallalor.loom.common.exceptions.LoomException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class CrmAnalyticsIntegrationNullOrEmptyResponseException extends LoomException {
    public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

    public CrmAnalyticsIntegrationNullOrEmptyResponseException(
        @Nonnull final ServerStatusInfo serverStatusInfo,
        Object... params) {
        // params may be empty. Whatever is passed is forwarded as is after the fixed bundle name.
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, params);
    }
}
