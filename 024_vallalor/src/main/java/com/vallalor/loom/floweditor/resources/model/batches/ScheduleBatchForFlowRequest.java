package com.vallalor.loom.floweditor.resources.model.batches;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.parameters.ParameterParams;
import com.vallalor.loom.lang.api.runto.RunType;

import java.util.Collections;
import java.util.List;

/**
 * Model object to use in the service's rest-api request to schedule a Batch Run of a given flow.
 * NOTE: This model is separate from {@link com.vallalor.loom.floweditor.services.batches.BatchRun} to prevent breaking contract changes from trickling up to the api.
 */
public class ScheduleBatchForFlowRequest {

    private final String flowLuid;
    private final RunType runType;
    private final List<ParameterParams> parameterParams;

    /**
     * Absent JSON fields arrive as null, and only runType and parameterParams get defaults.
     * flowLuid may still be null.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public ScheduleBatchForFlowRequest(@JsonProperty("flowLuid") String flowLuid,
                                       @JsonProperty("runType") RunType runType,
                                       @JsonProperty("parameterParams") List<ParameterParams> parameterParams) {
        this.flowLuid = flowLuid;
        // A missing or null runType means a full run.
        this.runType = runType == null ? RunType.FULL : runType;
        // A missing list becomes an immutable empty list; a supplied list is kept as given.
        this.parameterParams = parameterParams == null ? Collections.emptyList() : parameterParams;
    }

    public String getFlowLuid() {
        return flowLuid;
    }

    public RunType getRunType() {
        return runType;
    }

    public List<ParameterParams> getParameterParams() {
        return parameterParams;
    }

}
