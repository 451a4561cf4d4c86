/*
 * Marks failures while publishing a flow. Each constructor forwards unchanged to the matching
 * VizportalApiException constructor, so the resource bundle and message handling are the parent's.
 * No HTTP status code is set directly, which leaves getHttpStatusCode to report the status info's
 * code.
 */
package com.vallalor.loom.vizportal.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class VizportalApiPublishFlowException extends VizportalApiException {

    public VizportalApiPublishFlowException(@Nonnull ServerStatusInfo serverStatusInfo, Exception cause) {
        super(serverStatusInfo, cause);
    }

    public VizportalApiPublishFlowException(@Nonnull ServerStatusInfo serverStatusInfo, Object... params) {
        super(serverStatusInfo, params);
    }

    public VizportalApiPublishFlowException(@Nonnull ServerStatusInfo serverStatusInfo,
        Exception cause, Object... params) {
        super(serverStatusInfo, cause, params);
    }

    public VizportalApiPublishFlowException(@Nonnull ServerStatusInfo serverStatusInfo,
        Exception cause, String messageId, Object... params) {
        super(serverStatusInfo, cause, messageId, params);
    }
}
