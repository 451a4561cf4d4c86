package com.vallalor.loom.lang.api.exceptions;

import com.vallalor.loom.common.exceptions.LoomUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * This exception represents something that the end-user should potentially be able to remediate; the user should be
 * notified about it.
 */
public class LangUserException extends LoomUserException {
    public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";
    /**
     * Both flags default to false; only the constructors that take the boolean arguments set them.
     */
    private boolean isRecoverableError = false;
    private boolean isDebugWarning = false;

    public LangUserException(@Nonnull ServerStatusInfo serverStatusInfo, Object... msgParams) {
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, msgParams);
    }

    public LangUserException(@Nonnull ServerStatusInfo serverStatusInfo, Throwable cause, Object... msgParams) {
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, cause, msgParams);
    }

    /**
     * Construct a UserError whose 'cause' is another UserError.
     *
     * @param serverStatusInfo The UserError status object
     * @param cause The cause of this exception
     */
    public LangUserException(@Nonnull ServerStatusInfo serverStatusInfo, LangUserException cause) {
        // No bundle name or message parameters are passed here; the superclass gets only the
        // status and the wrapped cause.
        super(serverStatusInfo, cause);
    }

    public LangUserException(@Nonnull ServerStatusInfo serverStatusInfo, boolean isRecoverableError, Object... msgParams) {
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, msgParams);
        this.isRecoverableError = isRecoverableError;
    }

    /**
     * This is the only constructor that sets isDebugWarning, and it takes no cause.
     */
    public LangUserException(@Nonnull ServerStatusInfo serverStatusInfo, boolean isRecoverableError, boolean isDebugWarning, Object... msgParams) {
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, msgParams);
        this.isRecoverableError = isRecoverableError;
        this.isDebugWarning = isDebugWarning;
    }

    public LangUserException(@Nonnull ServerStatusInfo serverStatusInfo, boolean isRecoverableError, Throwable cause, Object... msgParams) {
        super(serverStatusInfo, LOOM_LANG_RESOURCE_BUNDLE, cause, msgParams);
        this.isRecoverableError = isRecoverableError;
    }

    /**
     * Construct a UserError whose 'cause' is another UserError.
     *
     * @param serverStatusInfo The UserError status object
     * @param isRecoverableError indicator if this is recoverable
     * @param cause The cause of this exception
     */
    public LangUserException(@Nonnull ServerStatusInfo serverStatusInfo, boolean isRecoverableError, LangUserException cause) {
        // Like the cause-only constructor, this passes no bundle name or message parameters to the
        // superclass.
        super(serverStatusInfo, cause);
        this.isRecoverableError = isRecoverableError;
    }

    public boolean isRecoverableError() {
        return isRecoverableError;
    }

    public boolean isDebugWarning() {
        return isDebugWarning;
    }
}
