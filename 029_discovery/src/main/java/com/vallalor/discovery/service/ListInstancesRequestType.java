/*
 * Classifies an instance-listing request by which of its two optional filters are present,
 * treating null and empty strings as absent.
 */
package com.vallalor.discovery.service;

import com.google.common.base.Strings;

/**
 * Possible types of requests for listing available services
 *
 */
enum ListInstancesRequestType {

    SERVICE("Service"),
    PORT("Port"),
    SERVICE_AND_PORT("ServiceAndPort"),
    UNKNOWN("Unknown");

    private String m_name;

    ListInstancesRequestType(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    /**
     * The combined check must come first. Otherwise ("svc", "http") would return SERVICE and the
     * port filter would be lost.
     */
    public static ListInstancesRequestType from(String uriString, String portType) {

        if (!Strings.isNullOrEmpty(uriString) && !Strings.isNullOrEmpty(portType)) {
            return SERVICE_AND_PORT;
        }
        if (!Strings.isNullOrEmpty(uriString)) {
            return SERVICE;
        }
        if (!Strings.isNullOrEmpty(portType)) {
            return PORT;
        }

        // Reached only when both inputs are null or empty. The discovery service rejects this case
        // as an invalid argument.
        return UNKNOWN;
    }
}
