package com.vallalor.microservices.status.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A caller asked to apply a given value that is not valid because it is not in the correct range.
 */
public final class OperationArgumentOutOfRangeException extends StatusException {

    /**
     * Create an instance of the associated exception using the builder pattern.
     */
    public static class Builder
            extends StatusException.Builder<Builder> {

        /**
         * Set the name of the attribute being evaluated.
         *
         * @param attributeName The attribute name.
         * @return this
         */
        public Builder withAttributeName(String attributeName) {
            // Every setter here ignores null and empty input, so a later empty call never clears
            // an earlier name, bound or ID.
            if (attributeName != null && !attributeName.isEmpty()) {
                m_attributeName = attributeName;
            }
            return this;
        }

        /**
         * Set the upper bound of the range that is valid for the attribute.
         *
         * @param rangeMax The inclusive upper bound of the possible range.
         * @return this
         */
        public Builder withRangeMax(String rangeMax) {
            // Bounds are kept as text and are never parsed or compared, so any string is accepted,
            // numeric or not.
            if (rangeMax != null && !rangeMax.isEmpty()) {
                m_rangeMax = rangeMax;
            }
            return this;
        }

        /**
         * Set the lower bound of the range that is valid for the attribute.
         *
         * @param rangeMin The inclusive lower bound of the possible range.
         * @return this
         */
        public Builder withRangeMin(String rangeMin) {
            if (rangeMin != null && !rangeMin.isEmpty()) {
                m_rangeMin = rangeMin;
            }
            return this;
        }

        /**
         * Set the ID of the resource impacted.
         *
         * @param resourceId The ID of the resource.
         * @return this
         */
        public Builder withResourceId(String resourceId) {
            if (resourceId != null && !resourceId.isEmpty()) {
                m_resourceId = resourceId;
            }
            return this;
        }

        @Override
        protected String buildMessage(String description) {
            // Attribute and resource ID print as "null" when unset.
            final StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(description);
            messageBuilder.append(" for attribute ");
            messageBuilder.append(m_attributeName);
            messageBuilder.append(" of resource id ");
            messageBuilder.append(m_resourceId);
            // The suffix depends on which bounds are set. Min "1" and max "10" give ": value must
            // be between 1 and 10". Only min "1" gives ": value must be at least 1". Only max
            // "10" gives ": value must be at most 10". With neither bound set, nothing is added.
            if (m_rangeMin != null) {
                messageBuilder.append(": value must be ");
                if (m_rangeMax != null) {
                    messageBuilder.append("between ");
                    messageBuilder.append(m_rangeMin);
                    messageBuilder.append(" and ");
                    messageBuilder.append(m_rangeMax);
                } else {
                    messageBuilder.append("at least ");
                    messageBuilder.append(m_rangeMin);
                }
            } else if (m_rangeMax != null) {
                messageBuilder.append(": value must be at most ");
                messageBuilder.append(m_rangeMax);
            }
            return messageBuilder.toString();
        }

        @Override
        public OperationArgumentOutOfRangeException build() {
            return new OperationArgumentOutOfRangeException(this);
        }

        /**
         * Default builder constructor to set the description to this class's description.
         */
        public Builder() {
            withDescription("Caller asked to apply a value that is not in the valid range");
        }

        private String m_attributeName;
        private String m_rangeMax;
        private String m_rangeMin;
        private String m_resourceId;
    }

    @Override
    public Builder getBuilder() {
        // New builder with only the default description; no fields are copied from this exception.
        return new Builder();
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
     * Get the range maximum from the builder.
     *
     * @return  The range maximum.
     */
    public String getRangeMax() {
        return m_rangeMax;
    }

    /**
     * Get the range minimum from the builder.
     *
     * @return  The range minimum.
     */
    public String getRangeMin() {
        return m_rangeMin;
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
    private OperationArgumentOutOfRangeException(Builder builder) {
        // call base class constructor to initialize common parts
        super(builder);
        m_attributeName = builder.m_attributeName;
        m_rangeMax = builder.m_rangeMax;
        m_rangeMin = builder.m_rangeMin;
        m_resourceId = builder.m_resourceId;

        // A missing name or ID is logged as a warning. Missing bounds are not logged at all.
        if (m_attributeName == null) {
            LOGGER.warn("OperationArgumentOutOfRangeException built without the attribute name");
        } // if

        if (m_resourceId == null) {
            LOGGER.warn("OperationArgumentOutOfRangeException built without a resource ID");
        } // if
    }

    private final String m_attributeName;   // name of the attribute that is out of range, may be null
    private final String m_rangeMax;        // maximum range of value that is valid, inclusive, may be null
    private final String m_rangeMin;        // minimum range of value that is valid, inclusive, may be null
    private final String m_resourceId;      // ID of resource affected by this exception, may be null

    private static final Logger LOGGER = LoggerFactory.getLogger(OperationArgumentOutOfRangeException.class); // internal logger
}
