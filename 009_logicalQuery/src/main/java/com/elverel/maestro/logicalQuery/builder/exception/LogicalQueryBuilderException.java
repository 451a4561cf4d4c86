package com.elverel.maestro.logicalQuery.builder.exception;

/**
 * Unchecked base for builder errors; its protected constructors mean only subclasses or code in
 * this package can create it.
 */
public class LogicalQueryBuilderException extends RuntimeException {
    protected LogicalQueryBuilderException(String message) {
        super(message);
    }

    protected LogicalQueryBuilderException(String message, Throwable cause) {
        super(message, cause);
    }
}
