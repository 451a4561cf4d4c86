/*
 * Column exception for a column absent from the data source; its parameters pass through
 * DataSourceColumnException unchanged.
 */
package com.vallalor.loom.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class MissingColumnInDatasource extends DataSourceColumnException {
    public MissingColumnInDatasource(@Nonnull ServerStatusInfo serverStatusInfo, Object... params) {
        super(serverStatusInfo, params);
    }
}
