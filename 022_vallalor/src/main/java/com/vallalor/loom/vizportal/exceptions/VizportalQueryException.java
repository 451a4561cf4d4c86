/*
 * Query failure whose message parameters are the localized query type and the server host, in that
 * order. They are looked up in the same bundle name the other Vizportal exceptions use, here
 * written as a literal.
 */
package com.vallalor.loom.vizportal.exceptions;

import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.common.exceptions.LoomException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An exception indicating a failure to query a resource from Vizportal.
 */
public class VizportalQueryException extends LoomException {
    public VizportalQueryException(
            @Nonnull ServerStatusInfo serverStatusInfo,
            I18nString localizedQueryType,
            String serverHost) {
        super(serverStatusInfo, "loomTableauServerResourceBundle",
            localizedQueryType,
            serverHost
        );
    }
}
