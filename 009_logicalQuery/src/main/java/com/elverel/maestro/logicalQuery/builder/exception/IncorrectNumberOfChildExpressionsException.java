package com.elverel.maestro.logicalQuery.builder.exception;

/**
 * Unchecked builder error carrying only a message; also catchable through its parent type.
 */
public class IncorrectNumberOfChildExpressionsException extends LogicalQueryBuilderException {
    public IncorrectNumberOfChildExpressionsException(String message) {
        super(message);
    }
}
