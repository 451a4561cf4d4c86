package com.elverel.maestro.logicalQuery.builder.exception;

/**
 * Unchecked builder error with a message only, catchable as LogicalQueryBuilderException.
 */
public class MissingCollationException extends LogicalQueryBuilderException {
    public MissingCollationException(String message) {
        super(message);
    }
}
