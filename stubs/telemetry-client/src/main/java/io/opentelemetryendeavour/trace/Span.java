/*
 * Part of the telemetry stand-in (stubs/telemetry-client): a span. Its events and its end are
 * written to the log ("endeavour" logger) instead of being exported.
 */
package io.opentelemetryendeavour.trace;

import io.opentelemetryendeavour.common.Attributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Span {
    private static final Logger LOGGER = LoggerFactory.getLogger("endeavour");

    private final String name;
    private final long startNanos = System.nanoTime();

    public Span(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addEvent(String eventName, Attributes attributes) {
        LOGGER.debug("span {} event {} {}", name, eventName, attributes);
    }

    public void end() {
        LOGGER.debug("span {} ended after {} ms", name, (System.nanoTime() - startNanos) / 1_000_000);
    }
}
