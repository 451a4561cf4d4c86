package com.vallalor.microservices.status.service;

/**
 * The service was not available at the time of the request.
 */
public final class ServiceUnavailableException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     */
    public static class Builder
            extends StatusException.Builder<Builder> {

        /**
         * No extra fields; the base builder forms the message from the description.
         */
        @Override
        public ServiceUnavailableException build() {
            return new ServiceUnavailableException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Service is not available at this time");
        }
    }

    @Override
    public Builder getBuilder() {
        // Returns a new builder with only the default description.
        return new Builder();
    }

    // don't allow external initialization of this exception
    private ServiceUnavailableException(Builder builder) {
        // call base class constructor to initialize common parts
        super(builder);
    }
}
