package com.vallalor.microservices.status.service;

/**
 * The caller's request exceeds the permitted quota or rate, or the service's capacity is exceeded.
 */
public final class ResourceExhaustedException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     */
    public static class Builder
            extends StatusException.Builder<Builder> {

        /**
         * No extra fields; the message comes from the base builder and the description.
         */
        @Override
        public ResourceExhaustedException build() {
            return new ResourceExhaustedException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Requested operation exceeds the client's permitted quota or rate");
        }
    }

    @Override
    public Builder getBuilder() {
        // Returns a new builder with only the default description.
        return new Builder();
    }

    // don't allow external initialization of this exception
    private ResourceExhaustedException(Builder builder) {
        // call base class constructor to initialize common parts
        super(builder);
    }
}
