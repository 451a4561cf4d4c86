/*
 * User exception naming a metadata JSON object field with an invalid data type; the field name is
 * the only message parameter.
 */
package com.vallalor.loom.exceptions;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class CrmAnalyticsInvalidMetadataJsonObjectFieldDataType extends LangUserException {
    public CrmAnalyticsInvalidMetadataJsonObjectFieldDataType(@Nonnull ServerStatusInfo serverStatusInfo, String errorField) {
        super(serverStatusInfo, errorField);
    }
}
