/*
 * Part of the telemetry stand-in (stubs/telemetry-client): attributes that describe what sends the
 * telemetry (host, process, product, licence ...).
 */
package com.elverel.endeavour.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Resource {
    private final Map<String, String> attributes;

    public Resource(Map<String, String> attributes) {
        this.attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * The attributes of both; the other resource's values win.
     */
    public Resource merge(Resource other) {
        Map<String, String> merged = new LinkedHashMap<>(attributes);
        merged.putAll(other.attributes);
        return new Resource(merged);
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
