package com.vallalor.microservices.status.service;

/**
 * StatusException is the abstract class from which the service-side exceptions inherit. Each
 * subclass maps to one gRPC status code (see StatusServerFactory) and is created through its own
 * {@link Builder}, which supplies a default description.
 * <p>
 * The message is the one given with {@link Builder#withMessage(String)}, or else the builder's
 * {@link Builder#buildMessage(String)} applied to the description.
 */
public abstract class StatusException extends RuntimeException {

    /**
     * Base Builder class extended by all specific StatusException subclass builders.
     *
     * @param <T> the specific type of builder being used.
     */
    public abstract static class Builder<T extends Builder<T>> {
        private String m_description;
        private String m_message;
        private String m_serviceName;
        private String m_operationName;
        private ErrorSource m_errorSource = ErrorSource.NeedsClassification;
        private Throwable m_cause;

        /** Null or empty descriptions are ignored, so the subclass default survives. */
        public T withDescription(String description) {
            if (description != null && !description.isEmpty()) {
                m_description = description;
            }
            return self();
        }

        /** Null or empty messages are ignored; the message is then built from the description. */
        public T withMessage(String message) {
            if (message != null && !message.isEmpty()) {
                m_message = message;
            }
            return self();
        }

        /** The service that reported the error, when it is not the one raising it. */
        public T withServiceName(String serviceName) {
            m_serviceName = serviceName;
            return self();
        }

        public T withOperationName(String operationName) {
            m_operationName = operationName;
            return self();
        }

        /** Null is ignored, so built exceptions always carry an error source. */
        public T withErrorSource(ErrorSource errorSource) {
            if (errorSource != null) {
                m_errorSource = errorSource;
            }
            return self();
        }

        public T withCause(Throwable cause) {
            m_cause = cause;
            return self();
        }

        /**
         * Builds the message from the description when none was given; subclasses append their
         * details.
         */
        protected String buildMessage(String description) {
            return description;
        }

        public abstract StatusException build();

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }
    }

    private final String m_description;
    private final String m_serviceName;
    private final String m_operationName;
    private final ErrorSource m_errorSource;

    protected StatusException(Builder<?> builder) {
        super(builder.m_message != null ? builder.m_message : builder.buildMessage(builder.m_description), builder.m_cause);
        m_description = builder.m_description;
        m_serviceName = builder.m_serviceName;
        m_operationName = builder.m_operationName;
        m_errorSource = builder.m_errorSource;
    }

    /** @return a new builder of this exception's type, holding only its default description */
    public abstract Builder<?> getBuilder();

    public String getDescription() {
        return m_description;
    }

    public String getServiceName() {
        return m_serviceName;
    }

    public String getOperationName() {
        return m_operationName;
    }

    public ErrorSource getErrorSource() {
        return m_errorSource;
    }
}
