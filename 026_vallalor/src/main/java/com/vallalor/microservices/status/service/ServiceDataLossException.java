package com.vallalor.microservices.status.service;

/**
 * The service encountered an internal error resulting in the permanent loss of data that could impact consistency.
 */
public final class ServiceDataLossException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     */
    public static class Builder
            extends StatusException.Builder<Builder> {

        /**
         * No extra fields; the message comes from the base builder using the description alone.
         */
        @Override
        public ServiceDataLossException build() {
            return new ServiceDataLossException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Service encountered an internal error resulting in the permanent loss of data");
        }
    }

    @Override
    public Builder getBuilder() {
        // Returns a new builder with only the default description.
        return new Builder();
    }

    // don't allow external initialization of this exception
    private ServiceDataLossException(Builder builder) {
        // call base class constructor to initialize common parts
        super(builder);
    }
}
