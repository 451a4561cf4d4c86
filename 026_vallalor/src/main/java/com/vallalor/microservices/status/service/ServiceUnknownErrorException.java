package com.vallalor.microservices.status.service;

/**
 * This error indicates that an error occurred that cannot be mapped to any of the other exceptions.
 */
public final class ServiceUnknownErrorException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     */
    public static class Builder
            extends StatusException.Builder<Builder> {

        /**
         * No extra fields; the message comes from the base builder and the description alone.
         */
        @Override
        public ServiceUnknownErrorException build() {
            return new ServiceUnknownErrorException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Service encountered an unidentified internal error");
        }
    }

    @Override
    public Builder getBuilder() {
        // Returns a new builder with only the default description.
        return new Builder();
    }

    // don't allow external initialization of this exception
    private ServiceUnknownErrorException(Builder builder) {
        // call base class constructor to initialize common parts
        super(builder);
    }
}
