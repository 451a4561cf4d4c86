package com.vallalor.loom.vizportal.exceptions;

import com.vallalor.loom.common.I18nString;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * An exception indicating that an error occurred when creating a datarole
 * due to insufficient/inappropriate permissions.
 */
public class VizportalPublishDatarolePermissionsException extends VizportalPublishDataRoleException {
    /**
     * A subclass, so handlers for VizportalPublishDataRoleException also catch it. message must be
     * non-null.
     */
    public VizportalPublishDatarolePermissionsException(@Nonnull ServerStatusInfo serverStatusInfo,
        I18nString message) {
        super(serverStatusInfo, message);
    }
}
