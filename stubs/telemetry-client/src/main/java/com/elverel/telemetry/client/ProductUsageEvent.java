/*
 * Part of the telemetry stand-in (stubs/telemetry-client): a product usage event with its properties.
 */
package com.elverel.telemetry.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProductUsageEvent {
    private final TelemetryEventCategory category;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public ProductUsageEvent(TelemetryEventCategory category) {
        this.category = category;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public TelemetryEventCategory getCategory() {
        return category;
    }

    public Map<String, String> getProperties() {
        return Collections.unmodifiableMap(properties);
    }
}
