package com.vallalor.microservices.status.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The operation was aborted, typically due to a concurrency issue such as a sequencer check failure or transaction abort.
 */
public final class OperationAbortedException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     */
    public static class Builder
            extends StatusException.Builder<Builder> {

        /**
         * Set the ID of the resource impacted.
         *
         * @param resourceId  The ID of the resource.
         * @return this
         */
        public Builder withResourceId(String resourceId) {
            // Null and empty IDs are ignored, so they never clear an ID set by an earlier call;
            // the last non-empty value wins.
            if (null != resourceId && !resourceId.isEmpty()) {
                m_resourceId = resourceId;
            }
            return this;
        }

        @Override
        protected String buildMessage(String description) {
            // With no resource ID set this ends in "for resource id null", since concatenating a
            // null reference writes "null".
            return description + " for resource id " + m_resourceId;
        }

        @Override
        public OperationAbortedException build() {
            return new OperationAbortedException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("A concurrency conflict was detected that will not allow the requested operation");
        }

        private String m_resourceId;

    }

    @Override
    public Builder getBuilder() {
        // Returns a fresh builder with only the default description; the resource ID of this
        // exception is not carried over.
        return new Builder();
    }

    /**
     * Get the resource ID from the builder.
     *
     * @return  The resource ID.
     */
    public String getResourceId() {
        return m_resourceId;
    }

    // don't allow external initialization of this exception
    private OperationAbortedException(Builder builder) {
        // call base class constructor to initialize common parts
        super(builder);
        m_resourceId = builder.m_resourceId;
        // A missing ID is only logged; the exception is still built.
        if (null == m_resourceId) {
            LOGGER.warn("OperationAbortedException built without a resource ID");
        } // if
    }

    private final String m_resourceId; // ID of resource affected by this exception, may be null

    private static final Logger LOGGER = LoggerFactory.getLogger(OperationAbortedException.class); // internal logger
}
