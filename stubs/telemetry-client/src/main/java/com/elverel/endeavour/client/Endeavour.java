/*
 * Part of the telemetry stand-in (stubs/telemetry-client): the tracing client. Spans go to the log
 * ("endeavour" logger), not to the endpoint named at start.
 */
package com.elverel.endeavour.client;

import io.opentelemetryendeavour.trace.Tracer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Endeavour {
    private static final Logger LOGGER = LoggerFactory.getLogger("endeavour");
    private static final Tracer TRACER = new Tracer();

    private Endeavour() {
    }

    public static void start(StartupInfo startupInfo) {
        LOGGER.info("Endeavour tracing started (enabled={}, endpoint={}, resource={})",
                startupInfo.isEnabled(), startupInfo.getEndpoint(), startupInfo.getResource());
    }

    public static Tracer getTracer() {
        return TRACER;
    }
}
