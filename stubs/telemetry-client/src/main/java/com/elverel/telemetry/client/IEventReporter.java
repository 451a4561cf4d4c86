/*
 * Part of the telemetry stand-in (stubs/telemetry-client): sends usage events.
 */
package com.elverel.telemetry.client;

public interface IEventReporter {
    void report(ProductUsageEvent event);
}
