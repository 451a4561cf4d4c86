/*
 * Publishing error for data roles that only passes a localized message and status info up to
 * VizportalApiException, with no HTTP code.
 */
package com.vallalor.loom.vizportal.exceptions;

import com.vallalor.loom.common.I18nString;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class VizportalPublishDataRoleException extends VizportalApiException {
    public VizportalPublishDataRoleException(@Nonnull ServerStatusInfo serverStatusInfo, I18nString message) {
        super(serverStatusInfo, message);
    }
}
