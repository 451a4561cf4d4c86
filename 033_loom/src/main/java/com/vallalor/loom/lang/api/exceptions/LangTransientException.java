/*
 * Reports a transient loom-lang failure, handing LoomTransientException the bundle name defined on
 * LangSystemException so these messages resolve from the same resource bundle as the other
 * loom-lang exceptions.
 */
package com.vallalor.loom.lang.api.exceptions;

import com.vallalor.loom.common.exceptions.LoomTransientException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * A transient loom-lang failure, reported with messages from the loom-lang resource bundle.
 */
public class LangTransientException extends LoomTransientException {
     public LangTransientException(@Nonnull ServerStatusInfo serverStatusInfo, Object... msgParams) {
        super(serverStatusInfo, LangSystemException.LOOM_LANG_RESOURCE_BUNDLE, msgParams);
    }

    /**
     * Same as the constructor above, but also hands the underlying cause to the parent.
     */
    public LangTransientException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable cause, Object... msgParams) {
        super(serverStatusInfo, LangSystemException.LOOM_LANG_RESOURCE_BUNDLE, cause, msgParams);
    }
}
