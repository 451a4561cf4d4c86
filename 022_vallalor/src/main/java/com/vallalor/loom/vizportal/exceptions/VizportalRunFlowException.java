/*
 * Carries a flow run's user error whose text was already localized by the server; that text is
 * handed to the parent as the single message parameter for the shared bundle.
 */
package com.vallalor.loom.vizportal.exceptions;

import com.vallalor.loom.common.exceptions.LoomException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An exception indicating that a flow run failed with a user error.
 */
public class VizportalRunFlowException extends LoomException {
    public static final String LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE =
        "loomTableauServerResourceBundle";

    public VizportalRunFlowException(
        @Nonnull ServerStatusInfo serverStatusInfo,
        String localizedTableauServerMessage
    ) {
        super(serverStatusInfo, LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE,
            localizedTableauServerMessage);
    }
}
