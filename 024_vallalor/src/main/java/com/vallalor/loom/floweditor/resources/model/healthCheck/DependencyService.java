package com.vallalor.loom.floweditor.resources.model.healthCheck;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One service the flow editor depends on, with its status ("UP" or "DOWN") and the time it was
 * checked.
 */
public class DependencyService {
    @JsonProperty("name")
    private final String name;

    @JsonProperty("status")
    private final String status;

    @JsonProperty("time")
    private final String time;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public DependencyService(
        @JsonProperty("name") String name,
        @JsonProperty("status") String status,
        @JsonProperty("time") String time) {
        this.name = name;
        this.status = status;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }
}
