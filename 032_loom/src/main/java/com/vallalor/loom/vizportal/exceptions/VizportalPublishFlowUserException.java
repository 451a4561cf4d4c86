/*
 * Flow publishing user error that keeps the server's TsResponse for callers to inspect. The bundle
 * name constant is passed as the parent's single message parameter.
 */
package com.vallalor.loom.vizportal.exceptions;

import com.vallalor.loom.vizportal.restApi.v33.TsResponse;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class VizportalPublishFlowUserException extends VizportalApiPublishFlowException {

    private TsResponse response;

    public VizportalPublishFlowUserException(@Nonnull ServerStatusInfo serverStatusInfo, TsResponse response) {
        super(serverStatusInfo, LOOM_TABLEAU_SERVER_RESOURCE_BUNDLE);
        this.response = response;
    }

    public TsResponse getResponse() {
        return this.response;
    }
}
