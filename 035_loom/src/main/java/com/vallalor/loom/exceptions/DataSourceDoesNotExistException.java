/*
 * Connection error for a table that does not exist, adding the table name to what
 * ConnectionErrorException keeps. The connection properties get the same password and proxy
 * filtering, and tableName is not added to that map.
 */
package com.vallalor.loom.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.Map;

import javax.annotation.Nonnull;

public class DataSourceDoesNotExistException extends ConnectionErrorException {
    public final String tableName;

    public DataSourceDoesNotExistException(@Nonnull ServerStatusInfo serverStatusInfo, String tableName, String serverName, String errorMessage,
                                Map<String, String> connProperties) {
        super(serverStatusInfo, serverName, errorMessage, connProperties);
        this.tableName = tableName;
    }
}
