package com.vallalor.microservices.status.service;

/**
 * The credentials provided by the caller do not have sufficient privileges to perform this action.
 */
public final class OperationPermissionDeniedException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     */
    public static class Builder
            extends StatusException.Builder<Builder> {

        /**
         * No extra fields, so buildMessage is not overridden and only the base builder's message
         * handling applies.
         */
        @Override
        public OperationPermissionDeniedException build() {
            return new OperationPermissionDeniedException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Caller does not have permission to complete the requested operation");
        }
    }

    @Override
    public Builder getBuilder() {
        // Returns a new builder with only the default description.
        return new Builder();
    }

    // don't allow external initialization of this exception
    private OperationPermissionDeniedException(Builder builder) {
        // call base class constructor to initialize common parts
        super(builder);
    }
}
