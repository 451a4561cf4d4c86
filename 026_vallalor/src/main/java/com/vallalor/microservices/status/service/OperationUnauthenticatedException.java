package com.vallalor.microservices.status.service;

/**
 * The caller did not provide sufficient credentials to identify itself to the service.
 */
public final class OperationUnauthenticatedException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     */
    public static class Builder
            extends StatusException.Builder<Builder> {

        /**
         * No extra fields; the message comes from the base builder using the description.
         */
        @Override
        public OperationUnauthenticatedException build() {
            return new OperationUnauthenticatedException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Caller is not authenticated");
        }
    }

    @Override
    public Builder getBuilder() {
        // Returns a new builder with only the default description.
        return new Builder();
    }

    // don't allow external initialization of this exception
    private OperationUnauthenticatedException(Builder builder) {
        // call base class constructor to initialize common parts
        super(builder);
    }
}
