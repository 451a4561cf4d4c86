/*
 * Exception that takes a connection name and an object name. Both are forwarded with a fixed
 * bundle name as two message parameters.
 */
package com.vallalor.loom.exceptions.backend.dataCloud;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class DataCloudUploadCsvException extends LoomUserException {
    public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

    public DataCloudUploadCsvException(@Nonnull final ServerStatusInfo serverStatusInfo, String connectionName, String objectName) {
        // The order matters: connectionName is the first parameter and objectName the second.
        // Swapping them would swap their places in the message.
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, connectionName, objectName);
    }
}
