/*
 * Part of the telemetry stand-in (stubs/telemetry-client): how the tracing client starts.
 */
package com.elverel.endeavour.client;

public class StartupInfo {
    private final String endpoint;
    private final boolean enabled;
    private final Resource resource;
    private final boolean invalidContextLogged;

    public StartupInfo(String endpoint, boolean enabled, Resource resource, boolean invalidContextLogged) {
        this.endpoint = endpoint;
        this.enabled = enabled;
        this.resource = resource;
        this.invalidContextLogged = invalidContextLogged;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Resource getResource() {
        return resource;
    }

    public boolean isInvalidContextLogged() {
        return invalidContextLogged;
    }
}
