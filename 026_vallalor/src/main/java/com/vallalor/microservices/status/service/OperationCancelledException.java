package com.vallalor.microservices.status.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The caller asked service to perform an operation or retrieve information from an operation that was cancelled.
 * The cancellation may precede or follow the original call.
 */
public final class OperationCancelledException extends StatusException {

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
            // Null or empty IDs are ignored, so they never clear one set earlier.
            if (resourceId != null && !resourceId.isEmpty()) {
                m_resourceId = resourceId;
            }
            return this;
        }

        @Override
        protected String buildMessage(String description) {
            // Example: ID "job-7" gives "Caller requested information from an operation that was
            // cancelled for resource id job-7". With no ID, the message ends in "null".
            final StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(description);
            messageBuilder.append(" for resource id ");
            messageBuilder.append(m_resourceId);
            return messageBuilder.toString();
        }

        @Override
        public OperationCancelledException build() {
            return new OperationCancelledException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Caller requested information from an operation that was cancelled");
        }

        private String m_resourceId;
    }

    @Override
    public Builder getBuilder() {
        // Fresh builder with only the default description; the resource ID is not copied.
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
    private OperationCancelledException(Builder builder) {
        // call base class constructor to initialize common parts
        super(builder);
        m_resourceId = builder.m_resourceId;
        // A missing ID is only logged; construction still succeeds.
        if (m_resourceId == null) {
            LOGGER.warn("OperationCancelledException built without a resource ID");
        } // if
    }

    private final String m_resourceId; // ID of resource affected by this exception, may be null

    private static final Logger LOGGER = LoggerFactory.getLogger(OperationCancelledException.class); // internal logger
}
