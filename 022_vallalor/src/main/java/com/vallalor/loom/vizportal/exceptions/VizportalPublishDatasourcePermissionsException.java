package com.vallalor.loom.vizportal.exceptions;

import com.vallalor.loom.common.I18nString;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An exception indicating an error occurred when creating a datasource due
 * to insufficient permissions.
 */
public class VizportalPublishDatasourcePermissionsException extends VizportalPublishDatasourceException {
    /**
     * No HTTP code is passed, so getHttpStatusCode falls back to the server status info.
     * VizportalPublishDatasourceException handlers also catch this type.
     */
    public VizportalPublishDatasourcePermissionsException(@Nonnull ServerStatusInfo serverStatusInfo,
        I18nString message) {
        super(serverStatusInfo, message);
    }
}
