/*
 * Part of the telemetry stand-in (stubs/telemetry-client): properties added to every event.
 */
package com.elverel.telemetry.client;

public class ComputedPropertiesSettings {
    private String productVersion;
    private String hostName;

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}
