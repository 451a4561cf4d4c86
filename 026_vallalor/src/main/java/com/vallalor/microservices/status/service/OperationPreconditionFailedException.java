package com.vallalor.microservices.status.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The caller asked to operate on a resource but the state of the resource does not permit the requested operation.
 */
public class OperationPreconditionFailedException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     *
     * @param <T> The builder's subclass
     */
    public static class Builder<T extends Builder<T>>
            extends StatusException.Builder<T> {

        /**
         * Set the ID of the resource impacted.
         *
         * @param resourceId    The ID of the resource, or null if none.
         * @return this
         */
        public T withResourceId(String resourceId) {
            // Null or empty IDs are skipped, so an earlier non-empty ID survives a later empty
            // call.
            if (resourceId != null && !resourceId.isEmpty()) {
                m_resourceId = resourceId;
            }

            // The cast holds when each subclass builder passes its own type as T, letting chained
            // calls keep the subclass type.
            @SuppressWarnings("unchecked")
            final T t = (T) this;
            return t;
        }

        /**
         * Set a validation code that indicates in more detail why the precondition failed.
         *
         * @param validationCode The validation code.
         * @return this
         */
        public T withValidationCode(String validationCode) {
            if (validationCode != null && !validationCode.isEmpty()) {
                m_validationCode = validationCode;
            }

            @SuppressWarnings("unchecked")
            final T t = (T) this;
            return t;
        }

        /**
         * These overrides delegate unchanged to the base builder and keep T as the return type.
         */
        @Override
        public T withDescription(String description) {
            return super.withDescription(description);
        }

        @Override
        public T withMessage(String message) {
            return super.withMessage(message);
        }

        @Override
        public T withServiceName(String serviceName) {
            return super.withServiceName(serviceName);
        }

        @Override
        public T withOperationName(String operationName) {
            return super.withOperationName(operationName);
        }

        @Override
        public T withErrorSource(ErrorSource errorSource) {
            return super.withErrorSource(errorSource);
        }

        @Override
        public T withCause(Throwable cause) {
            return super.withCause(cause);
        }

        @Override
        protected String buildMessage(String description) {
            // The validation code is not part of the message, and an unset ID prints as "null".
            final StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(description);
            messageBuilder.append(" for resource id ");
            messageBuilder.append(m_resourceId);
            return messageBuilder.toString();
        }

        @Override
        public OperationPreconditionFailedException build() {
            return new OperationPreconditionFailedException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Caller asked to operate on a resource that was not in the correct state");
        }

        private String m_resourceId;
        private String m_validationCode;
    }

    @Override
    public Builder getBuilder() {
        // Fresh builder with only the default description; no fields are copied.
        return new Builder<>();
    }

    /**
     * Get the resource ID from the builder.
     *
     * @return  The resource ID.
     */
    public String getResourceId() {
        return m_resourceId;
    }

    /**
     * Get the validation code from the builder.
     *
     * @return  The validation code.
     */
    public String getValidationCode() {
        return m_validationCode;
    }

    // don't allow external initialization of this exception
    protected OperationPreconditionFailedException(Builder<?> builder) {
        // Protected, unlike the final sibling exceptions, so subclass exceptions can pass their
        // own builders.
        super(builder);
        m_resourceId = builder.m_resourceId;
        m_validationCode = builder.m_validationCode;

        if (m_resourceId == null) {
            LOGGER.warn("OperationPreconditionFailedException built without a resource ID");
        } // if

        // Missing values are logged, never rejected. Unlike OperationArgumentInvalidException, a
        // missing validation code is logged here at warn.
        if (m_validationCode == null) {
            LOGGER.warn("OperationPreconditionFailedException built without a validation code");
        } // if
    }

    private final String m_resourceId;      // id of the resource, may be null
    private final String m_validationCode;  // validation code, may be null

    private static final Logger LOGGER = LoggerFactory.getLogger(OperationPreconditionFailedException.class); // internal logger
}
