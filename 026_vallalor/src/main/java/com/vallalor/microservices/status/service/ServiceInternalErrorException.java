package com.vallalor.microservices.status.service;

/**
 * The service experienced an unexpected internal error.
 */
public final class ServiceInternalErrorException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     */
    public static class Builder
            extends StatusException.Builder<Builder> {

        /**
         * No extra fields; the message comes from the base builder and the description.
         */
        @Override
        public ServiceInternalErrorException build() {
            return new ServiceInternalErrorException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Service encountered an unexpected internal error");
        }
    }

    @Override
    public Builder getBuilder() {
        // Returns a new builder with only the default description.
        return new Builder();
    }

    // don't allow external initialization of this exception
    private ServiceInternalErrorException(Builder builder) {
        // call base class constructor to initialize common parts
        super(builder);
    }
}
