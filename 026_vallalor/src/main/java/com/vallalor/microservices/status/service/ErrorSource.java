package com.vallalor.microservices.status.service;

/**
 * ErrorSource indicates which party is the originator of the exception.
 */
public enum ErrorSource {

    /**
     * The error source has not been determined yet.
     */
    NeedsClassification("needsclassification"),

    /**
     * The error originated with the caller.
     */
    Client("client"),

    /**
     * Data stored by the microservice is not correct or is in conflict with other content.
     */
    Content("content"),

    /**
     * One or more external datasources are not available or previously available data is missing or not valid.
     */
    DataSource("datasource"),

    /**
     * A service has encountered a transient or internal error that can be retried.
     */
    System("system"),

    /**
     * A service has encountered misconfiguration or other non-recoverable error that cannot be
     * resolved by retrying the operation or fixing the data.
     */
    Configuration("configuration");

    /**
     * Retrieve the native wire representation of a given ErrorSource value.
     *
     * @return  The corresponding header value
     */
    public String getHeaderValue() {
        return m_headerValue;
    }

    /**
     * Lowercase wire form. It differs from the constant name, so Enum.valueOf on a header value
     * such as "client" throws instead of returning Client. Changing these strings changes what is
     * sent and received.
     */
    private final String m_headerValue;

    /**
     * Initialize a given value of the enum.
     * @param headerValue   The header value to send and receive over the wire.
     */
    ErrorSource(String headerValue) {
        m_headerValue = headerValue;
    }
}
