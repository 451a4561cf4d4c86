package com.vallalor.loom.vizportal.exceptions;

import com.vallalor.loom.common.I18nString;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An exception indicating an error occurred when creating a datasource due
 * to the site not having enough storage.
 */
public class VizportalPublishDatasourceInsufficientSiteStorageException extends VizportalPublishDatasourceException {
    /**
     * The given httpStatusCode is what getHttpStatusCode returns, not the one in serverStatusInfo.
     */
    public VizportalPublishDatasourceInsufficientSiteStorageException(
        @Nonnull ServerStatusInfo serverStatusInfo,
        I18nString message, int httpStatusCode) {
        super(serverStatusInfo, message, httpStatusCode);
    }
}
