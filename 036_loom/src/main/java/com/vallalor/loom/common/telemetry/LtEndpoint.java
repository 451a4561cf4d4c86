/*
 * Holds a telemetry endpoint address, with two shared instances for production and development and
 * a factory for arbitrary addresses given on the command line. isInternalTelemetry classifies an
 * endpoint by comparing its address with the production one.
 */
package com.vallalor.loom.common.telemetry;

/**
 * Possible telemetry endpoints where collected telemetry will be sent.
 */
public class LtEndpoint {
    private static final String PROD = "https://prod.telemetry.example";
    private static final String DEV = "https://qa.telemetry.example";

    public static LtEndpoint Prod = new LtEndpoint(PROD);
    public static LtEndpoint Dev = new LtEndpoint(DEV);

    private final String endpoint;

    private LtEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * A case-insensitive match on the production address selects Prod; every other value, null
     * included, selects Dev.
     */
    public static LtEndpoint fromConfigEndpoint(final String configEndpoint, final boolean isDeprecatedEndpoint) {
        if (PROD.equalsIgnoreCase(configEndpoint)) {
            return Prod;
        } else {
            return Dev;
        }
    }

    /**
     * Wraps whatever address is given, null included, in a new instance.
     */
    public static LtEndpoint fromCommandLineArgEndpoint(final String cmdEndpoint) {
        return new LtEndpoint(cmdEndpoint);
    }

    /**
     * True for any non-null address other than production, ignoring case; a null address counts as
     * not internal.
     */
    public boolean isInternalTelemetry() {
        return endpoint != null && !endpoint.equalsIgnoreCase(Prod.endpoint);
    }

    @Override
    public String toString() {
        return endpoint;
    }

}
