/*
 * User exception for a failed connection that carries a map of extra details built from the
 * connection parameters. The constructor copies the parameters and removes the password and the
 * SQL proxy server, channel, port, user id and viewer id entries. It then stores the error message
 * under "error-message", and additionalInformation returns this map.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.physicalmodel.SqlProxyConnectionAttrs;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class ConnectionErrorException extends LangUserException {

    public final String serverName;

    Map<String, String> additionalInfo;

    public ConnectionErrorException(@Nonnull ServerStatusInfo serverStatusInfo, String serverName,
                                   String errorMessage, Map<String, String> connParams) {
        super(serverStatusInfo, serverName, errorMessage);
        this.serverName = serverName;

        // The copy keeps the removals below from changing the caller's map; a null connParams
        // throws NullPointerException here.
        additionalInfo = new HashMap<>(connParams);
        additionalInfo.remove("password");
        additionalInfo.put("error-message", errorMessage);

        // The proxy entries are removed after the put, and "error-message" is not one of the
        // removed keys, so the message stays in the map.
        removeSensitiveSqlProxyInfo();
    }

    private void removeSensitiveSqlProxyInfo() {
        additionalInfo.remove(SqlProxyConnectionAttrs.SERVER);
        additionalInfo.remove(SqlProxyConnectionAttrs.CHANNEL);
        additionalInfo.remove(SqlProxyConnectionAttrs.PORT);
        additionalInfo.remove(SqlProxyConnectionAttrs.SERVER_USER_ID);
        additionalInfo.remove(SqlProxyConnectionAttrs.SERVER_VIEWER_ID);
    }

    @Override
    public Map<String, String> additionalInformation() {
        return additionalInfo;
    }
}
