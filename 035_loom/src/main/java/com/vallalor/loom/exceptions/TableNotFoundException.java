package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A generic exception that is thrown when a table name is not found for a certain datasource.
 */
public class TableNotFoundException extends LangUserException {

    /**
     * additionalInformation returns this live map itself, so callers see and can modify its
     * entries.
     */
    private final Map<String, String> additionalInfo = new HashMap<>();

    @Override
    public Map<String, String> additionalInformation() {
        return this.additionalInfo;
    }

    public TableNotFoundException(@Nonnull final ServerStatusInfo serverStatusInfo, String tableName, String server, String publishedDatasourceId) {
        // Only the table name and server go into the message. The datasource id travels in
        // additional information under connectionId, and may be null.
        super(serverStatusInfo, new Object[]{tableName, server});
        this.additionalInfo.put("connectionId", publishedDatasourceId);
    }
}
