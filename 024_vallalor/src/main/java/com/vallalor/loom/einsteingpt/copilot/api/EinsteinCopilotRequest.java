package com.vallalor.loom.einsteingpt.copilot.api;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A copilot request from the client. Its properties are handed to the generative AI service's
 * copilot as they come, by name.
 */
public class EinsteinCopilotRequest {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    @JsonAnySetter
    public EinsteinCopilotRequest put(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }
}
