package com.vallalor.loom.lang.api.exceptions;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * This exception represents a loom-lang system-level error, and the user should not be able to do anything about
 * it other than fixing the system.
 */
public class LangSystemException extends LoomUserException {
    /**
     * LangUserException declares the same bundle name separately. Both must change together to
     * keep these messages in one bundle.
     */
    public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

    public LangSystemException(@Nonnull ServerStatusInfo serverStatusInfo, Object... msgParams) {
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, msgParams);
    }

    public LangSystemException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable cause, Object... msgParams) {
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, cause, msgParams);
    }
}
