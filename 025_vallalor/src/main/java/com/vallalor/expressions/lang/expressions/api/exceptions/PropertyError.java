package com.vallalor.expressions.lang.expressions.api.exceptions;

/**
 * Base for errors that default to recoverable; subclasses can change that only through the
 * protected constructor.
 */
abstract public class PropertyError extends ExpressionUserException {

    /**
     * Flag indicating whether a property fails immediately or when computed
     */
    private static final boolean isRecoverableError = true;

    @Override
    public StackTraceElement[] getStackTrace() {
        return super.getStackTrace();
    }

    public PropertyError(Object... keyValues) {
        // Every public constructor passes isRecoverableError, which is always true here.
        this(isRecoverableError, keyValues);
    }

    public PropertyError(Throwable cause, Object... keyValues) {
        super(isRecoverableError, cause, keyValues);
    }

    public PropertyError(ExpressionUserException cause) {
        super(isRecoverableError, cause);
    }

    /** For derived classes to override default value for isRecoverableError. */
    protected PropertyError(boolean isRecoverable, Object... keyValues) {
        super(isRecoverable, keyValues);
    }
}
