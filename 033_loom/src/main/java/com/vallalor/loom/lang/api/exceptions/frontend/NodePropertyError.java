package com.vallalor.loom.lang.api.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import javax.annotation.Nonnull;

public abstract class NodePropertyError extends LangUserException {
    /*
     * The name of the node property this error relates to.
     */
    private final String property;

    /* These bad parameter errors are recoverable by default.  The protected constructors allow changing that.
     */
    private final static boolean isRecoverableError = true;

    /**
     * Every NodePropertyError reports source Content and status INVALID_ARGUMENT; subclasses
     * choose only the error code and the flags.
     */
    private final static TableauErrorSource ERROR_SOURCE = TableauErrorSource.Content;

    private final static TableauStatusCode STATUS_CODE = TableauStatusCode.INVALID_ARGUMENT;

     /* Delegates to the parent implementation.
      */
    @Override
    public StackTraceElement[] getStackTrace() {
        return super.getStackTrace();
    }

    public NodePropertyError(@Nonnull TableauErrorCode errorCode, String property, Object... msgParams) {
        // All public constructors pass true here, so only the protected constructors can create a
        // non-recoverable error.
        this(errorCode, isRecoverableError, property, msgParams);
    }

    public NodePropertyError(@Nonnull TableauErrorCode errorCode, Throwable cause, String property, Object... msgParams) {
        // With a LangUserException cause and no message parameters, Java picks the three-argument
        // overload instead of this one.
        super(new ServerStatusInfo(errorCode, ERROR_SOURCE, STATUS_CODE), isRecoverableError, cause, msgParams);
        this.property = property;
    }

    /**
     * Construct a UserError whose 'cause' is another UserError.
     *
     * @param errorCode the error code for the NodePropertyError
     * @param cause The cause of this exception
     * @param property Which node property this error is related to
     */
    public NodePropertyError(@Nonnull TableauErrorCode errorCode, LangUserException cause, String property) {
        super(new ServerStatusInfo(errorCode, ERROR_SOURCE, STATUS_CODE), isRecoverableError, cause);
        this.property = property;
    }

    /* Allows descendants to choose whether the error is recoverable */
    protected NodePropertyError(@Nonnull TableauErrorCode errorCode, boolean recoverableError, String property, Object... msgParams) {
        super(new ServerStatusInfo(errorCode, ERROR_SOURCE, STATUS_CODE), recoverableError, msgParams);
        this.property = property;
    }

    /* Allows descendants to choose whether the error is recoverable and whether it is a debug warning */
    protected NodePropertyError(@Nonnull TableauErrorCode errorCode, boolean recoverableError, boolean isDebugWarning,
                                String property, Object... msgParams) {
        // This is the only constructor in this hierarchy that sets isDebugWarning.
        super(new ServerStatusInfo(errorCode, ERROR_SOURCE, STATUS_CODE), recoverableError, isDebugWarning, msgParams);
        this.property = property;
    }

    public String getProperty() {
        return property;
    }
}
