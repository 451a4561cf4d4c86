package com.vallalor.microservices.status.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The caller provided an argument that failed a validation rule.
 * The validation rule may be simple or complex. Use the {@link OperationArgumentOutOfRangeException} for
 * simple range checks, and use {@link OperationPreconditionFailedException} when the state of resource
 * had caused the argument to become invalid. Use the validation code to indicate the reason the argument
 * was invalid if its not possible to describe it with the human-language message provided.
 *
 */
public class OperationArgumentInvalidException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     *
     * @param <T> The builder's subclass
     */
    public static class Builder<T extends Builder<T>>
            extends StatusException.Builder<T> {

        /**
         * Set the name of the attribute being evaluated.
         *
         * @param attributeName The attribute name.
         * @return this
         */
        public T withAttributeName(String attributeName) {
            // Null or empty names are skipped, so an earlier non-empty name survives a later empty
            // call. The other setters below follow the same rule.
            if (attributeName != null && !attributeName.isEmpty()) {
                m_attributeName = attributeName;
            }
            // The unchecked cast holds only when each subclass builder passes its own type as T;
            // chained calls then keep returning that subclass.
            @SuppressWarnings("unchecked")
            T t = (T) this;
            return t;
        }

        /**
         * Set the ID of the resource impacted.
         *
         * @param resourceId    The ID of the resource, or null if none.
         * @return this
         */
        public T withResourceId(String resourceId) {
            if (resourceId != null && !resourceId.isEmpty()) {
                m_resourceId = resourceId;
            }
            @SuppressWarnings("unchecked")
            T t = (T) this;
            return t;
        }

        /**
         * Set a validation code that indicates in more detail why the argument invalid.
         *
         * @param validationCode The validation code.
         * @return this
         */
        public T withValidationCode(String validationCode) {
            if (validationCode != null && !validationCode.isEmpty()) {
                m_validationCode = validationCode;
            }
            @SuppressWarnings("unchecked")
            T t = (T) this;
            return t;
        }

        /**
         * These overrides delegate unchanged to the base builder and keep the return type T for
         * chaining.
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
            // Example: attribute "name" and no resource ID give "Caller did not provide a valid
            // argument for attribute name of resource id null". The validation code never appears
            // in the message.
            final StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(description);
            messageBuilder.append(" for attribute ");
            messageBuilder.append(m_attributeName);
            messageBuilder.append(" of resource id ");
            messageBuilder.append(m_resourceId);
            return messageBuilder.toString();
        }

        @Override
        public OperationArgumentInvalidException build() {
            return new OperationArgumentInvalidException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Caller did not provide a valid argument");
        }

        private String m_attributeName;
        private String m_resourceId;
        private String m_validationCode;
    }

    @Override
    public Builder getBuilder() {
        // Returns a new builder holding only the default description; none of this exception's
        // fields are copied into it.
        return new Builder<>();
    }

    /**
     * Get the attribute name from the builder.
     *
     * @return  The attribute name.
     */
    public String getAttributeName() {
        return m_attributeName;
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
    protected OperationArgumentInvalidException(Builder<?> builder) {
        // call base class constructor to initialize common parts
        super(builder);
        // Values are copied once here, so later changes to the builder do not affect this
        // exception. The constructor is protected so subclass exceptions can pass their own
        // builders.
        m_attributeName = builder.m_attributeName;
        m_resourceId = builder.m_resourceId;
        m_validationCode = builder.m_validationCode;

        // Missing values are logged, never rejected. A missing validation code is logged at info
        // rather than warn.
        if (m_attributeName == null) {
            LOGGER.warn("OperationArgumentInvalidException built without the attribute name");
        } // if

        if (m_resourceId == null) {
            LOGGER.warn("OperationArgumentInvalidException built without a resource ID");
        } // if

        if (m_validationCode == null) {
            LOGGER.info("OperationArgumentInvalidException built without a validation code");
        } // if
    }

    private final String m_attributeName;       // name of attribute that is invalid, may be null
    private final String m_resourceId;          // ID of resource affected by this exception, may be null
    private final String m_validationCode;      // validation code, may be null

    private static final Logger LOGGER = LoggerFactory.getLogger(OperationArgumentInvalidException.class); // internal logger
}
