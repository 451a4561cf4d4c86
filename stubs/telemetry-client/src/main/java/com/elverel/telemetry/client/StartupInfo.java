/*
 * Part of the telemetry stand-in (stubs/telemetry-client): how the usage-event client starts.
 */
package com.elverel.telemetry.client;

public class StartupInfo {
    private final String endpoint;
    private final ComputedPropertiesSettings computedPropertiesSettings = new ComputedPropertiesSettings();

    public StartupInfo(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public ComputedPropertiesSettings getComputedPropertiesSettings() {
        return computedPropertiesSettings;
    }
}
