package com.vallalor.microservices.status.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The caller asked to create a resource but the resource already exists.
 */
public final class ResourceAlreadyExistsException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     */
    public static class Builder
            extends StatusException.Builder<Builder> {

        /**
         * Set the ID of the resource that caused this exception.
         *
         * @param resourceId  The ID of the resource that cause the error, or null to not specify one.
         * @return this
         */
        public Builder withResourceId(String resourceId) {
            // Null or empty IDs are ignored, so a later empty call never clears an earlier ID.
            if (resourceId != null && !resourceId.isEmpty()) {
                m_resourceId = resourceId;
            }
            return this;
        }

        @Override
        protected String buildMessage(String description) {
            // Example: ID "a1" gives "Caller asked to create a resource that already exists for
            // resource id a1". With no ID, the message ends in "null".
            final StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(description);
            messageBuilder.append(" for resource id ");
            messageBuilder.append(m_resourceId);
            return messageBuilder.toString();
        }

        @Override
        public ResourceAlreadyExistsException build() {
            return new ResourceAlreadyExistsException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Caller asked to create a resource that already exists");
        }

        private String m_resourceId;
    }

    @Override
    public Builder getBuilder() {
        // Fresh builder with only the default description; the ID is not copied.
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
    private ResourceAlreadyExistsException(Builder builder) {
        // call base class constructor to initialize common parts
        super(builder);
        m_resourceId = builder.m_resourceId;
        // A missing ID is only logged; the exception is still built.
        if (m_resourceId == null) {
            LOGGER.warn("ResourceAlreadyExistsException built without a resource ID");
        } // if
    }

    private final String m_resourceId; // ID of resource affected by this exception, may be null

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceAlreadyExistsException.class); // internal logger
}
