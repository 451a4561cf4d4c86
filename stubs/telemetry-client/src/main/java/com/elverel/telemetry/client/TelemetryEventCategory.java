/*
 * Part of the telemetry stand-in (stubs/telemetry-client): the table a usage event goes to.
 */
package com.elverel.telemetry.client;

public final class TelemetryEventCategory {
    private final String name;

    public TelemetryEventCategory(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
