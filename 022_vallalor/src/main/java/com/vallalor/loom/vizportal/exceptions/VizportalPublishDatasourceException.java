/*
 * Datasource publishing error whose three constructors map onto the parent's localized,
 * localized-with-status-code and cause-with-message-id forms.
 */
package com.vallalor.loom.vizportal.exceptions;

import com.vallalor.loom.common.I18nString;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An exception indicating an error occurred when creating a datasource due
 * to an internal exception.
 */
public class VizportalPublishDatasourceException extends VizportalApiException {
    public VizportalPublishDatasourceException(@Nonnull ServerStatusInfo serverStatusInfo, I18nString message) {
        super(serverStatusInfo, message);
    }

    /**
     * Only this form sets an explicit status code, which getHttpStatusCode then returns instead of
     * the status info's code.
     */
    public VizportalPublishDatasourceException(
        @Nonnull ServerStatusInfo serverStatusInfo, I18nString message, int statusCode) {
        super(serverStatusInfo, message, statusCode);
    }

    public VizportalPublishDatasourceException(@Nonnull ServerStatusInfo serverStatusInfo,
        Exception ex, String messageId, Object... params) {
        super(serverStatusInfo, ex, messageId, params);
    }
}
