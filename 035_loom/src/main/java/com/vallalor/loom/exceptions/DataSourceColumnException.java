/*
 * Base user exception for column problems, forwarding true and its parameters to
 * LangUserException. MismatchedColumnTypes and MissingColumnInDatasource extend it.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class DataSourceColumnException extends LangUserException {
    public DataSourceColumnException(@Nonnull ServerStatusInfo serverStatusInfo, Object... params) {
        super(serverStatusInfo, true, params);
    }
}
