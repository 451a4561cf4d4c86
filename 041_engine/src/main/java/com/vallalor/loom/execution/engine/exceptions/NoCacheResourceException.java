/*
 * User-facing exception that carries a server status and a cache id, with the message bundle fixed
 * to loomRestResourceBundle.
 */
package com.vallalor.loom.execution.engine.exceptions;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class NoCacheResourceException extends LoomUserException {

    public final String cacheId;

    public NoCacheResourceException(@Nonnull ServerStatusInfo serverStatusInfo, String cacheId) {
        super(serverStatusInfo, "loomRestResourceBundle");
        this.cacheId = cacheId;
    }
}
