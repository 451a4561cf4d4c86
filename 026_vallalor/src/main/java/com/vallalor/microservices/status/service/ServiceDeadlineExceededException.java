package com.vallalor.microservices.status.service;

/**
 * The caller asked to perform an operation requiring the service to perform a blocking operation
 * but before the call returned, a deadline expired and the operation was discarded.
 * <p>
 * The operation may have resulted in a committed change in the state of some resource.
 */
public final class ServiceDeadlineExceededException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     */
    public static class Builder
            extends StatusException.Builder<Builder> {

        /**
         * No extra fields, so nothing records which resource may have changed; put such detail in
         * the message or description.
         */
        @Override
        public ServiceDeadlineExceededException build() {
            return new ServiceDeadlineExceededException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Service operation did not return before established deadline");
        }
    }

    @Override
    public Builder getBuilder() {
        // Returns a new builder with only the default description.
        return new Builder();
    }

    // don't allow external initialization of this exception
    private ServiceDeadlineExceededException(Builder builder) {
        // call base class constructor to initialize common parts
        super(builder);
    }
}
