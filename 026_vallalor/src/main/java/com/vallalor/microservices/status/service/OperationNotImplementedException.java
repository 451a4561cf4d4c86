package com.vallalor.microservices.status.service;

/**
 * Either a caller asked to perform an operation that a service has not implemented or
 * a subsystem on which the service depends asked to perform an operation that is not implemented.
 */
public final class OperationNotImplementedException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     */
    public static class Builder
            extends StatusException.Builder<Builder> {

        /**
         * With no extra fields, buildMessage is not overridden, so the message comes from the base
         * builder and the description alone.
         */
        @Override
        public OperationNotImplementedException build() {
            return new OperationNotImplementedException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Caller requested an operation that is not implemented");
        }
    }

    @Override
    public Builder getBuilder() {
        // Returns a new builder holding only the default description.
        return new Builder();
    }

    // don't allow external initialization of this exception
    private OperationNotImplementedException(Builder builder) {
        // call base class constructor to initialize common parts
        super(builder);
    }
}
