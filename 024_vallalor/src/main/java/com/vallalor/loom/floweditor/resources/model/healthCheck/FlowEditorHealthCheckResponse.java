/*
 * Health-check response naming the service, its status, a time string and a list of dependency
 * entries. The fields carry @JsonProperty so Jackson serializes them directly, and the annotated
 * constructor lets the same class be read back from JSON.
 */
package com.vallalor.loom.floweditor.resources.model.healthCheck;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class FlowEditorHealthCheckResponse {
    @JsonProperty("name")
    private final String name;

    @JsonProperty("status")
    private final String status;

    @JsonProperty("time")
    private final String time;

    @JsonProperty("dependencies")
    private final List<DependencyService> dependencies;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public FlowEditorHealthCheckResponse(
        @JsonProperty("name") String name,
        @JsonProperty("status") String status,
        @JsonProperty("time") String time,
        @JsonProperty("dependencies") List<DependencyService> dependencies) {
        this.name = name;
        this.status = status;
        this.time = time;
        // The list is stored by reference, so changes a caller makes to it after construction show
        // up in the response.
        this.dependencies = dependencies;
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

    public List<DependencyService> getDependencies() {
        return dependencies;
    }
}
