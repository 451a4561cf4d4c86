/*
 * Part of the telemetry stand-in (stubs/telemetry-client): the usage-event client. Its reporter
 * writes each event, with the computed properties, to the log ("telemetry" logger) instead of
 * sending it to the endpoint.
 */
package com.elverel.telemetry.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TelemetryClient {
    private static final Logger LOGGER = LoggerFactory.getLogger("telemetry");
    private static volatile IEventReporter reporter;

    private TelemetryClient() {
    }

    public static synchronized void start(StartupInfo startupInfo) {
        ComputedPropertiesSettings computed = startupInfo.getComputedPropertiesSettings();
        LOGGER.info("Telemetry client started for endpoint {}", startupInfo.getEndpoint());
        reporter = event -> LOGGER.info("{} {} version={} host={}", event.getCategory(), event.getProperties(),
                computed.getProductVersion(), computed.getHostName());
    }

    /**
     * Null until start has run.
     */
    public static IEventReporter getReporter() {
        return reporter;
    }
}
