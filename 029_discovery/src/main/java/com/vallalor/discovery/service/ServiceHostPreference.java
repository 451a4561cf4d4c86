package com.vallalor.discovery.service;

import java.util.Arrays;

/**
 * Types of configurable service host list request preferences
 *
 */
public enum ServiceHostPreference {

    SERVICE_HOST_ANY("any"),                          // default, no filtering
    SERVICE_HOST_LOCAL_ONLY("local_only"),            // find instances only on local host
    SERVICE_HOST_LOCAL_PREFERRED("local_preferred");  // find instances on local host, poll others if none

    private String m_configString;

    ServiceHostPreference(String confString) {
        m_configString = confString;
    }

    public String getConfigString() {
        return m_configString;
    }

    /**
     * Matching is exact and case-sensitive. Null or any unrecognised value falls back to
     * SERVICE_HOST_ANY, so a misspelt config value turns off host filtering.
     */
    public static ServiceHostPreference fromString(String confString) {

        return Arrays.stream(ServiceHostPreference.values())
                .filter(it -> it.m_configString.equals(confString))
                .findFirst()
                .orElse(SERVICE_HOST_ANY);
    }
}
