package com.vallalor.loom.floweditor.resources.model.batches;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.parameters.ParameterParams;
import com.vallalor.loom.lang.api.runto.RunType;

import java.util.Collections;
import java.util.List;

/**
 * Model object to use in the service's rest-api request to schedule a Batch Run of a given flow, specifying which outputs to run.
 * NOTE: This model is separate from {@link com.vallalor.loom.floweditor.services.batches.BatchRun} to prevent breaking contract changes from trickling up to the api.
 */
public class ScheduleBatchForFlowOutputsRequest {

    private final String flowLuid;
    private final List<String> outputEndpoints;
    private final RunType runType;
    private final List<ParameterParams> parameterParamsList;
    /**
     * The JSON field is "parameterParams", even though the constructor argument is named
     * parameterParamsList.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public ScheduleBatchForFlowOutputsRequest(@JsonProperty("flowLuid") String flowLuid,
                                              @JsonProperty("outputEndpoints") List<String> outputEndpoints,
                                              @JsonProperty("runType") RunType runType,
                                              @JsonProperty("parameterParams") List<ParameterParams> parameterParamsList) {
        this.flowLuid = flowLuid;
        // Unlike runType and parameterParams, outputEndpoints gets no default and stays null when
        // it is missing from the JSON.
        this.outputEndpoints = outputEndpoints;
        // A missing or null runType means a full run.
        this.runType = runType == null ? RunType.FULL : runType;
        // A missing list becomes an immutable empty list. A supplied list is stored as given, so
        // later callers never see null.
        this.parameterParamsList = parameterParamsList == null ? Collections.emptyList() : parameterParamsList;
    }

    public String getFlowLuid() {
        return flowLuid;
    }

    public List<String> getOutputEndpoints() {
        return outputEndpoints;
    }

    public RunType getRunType() {
        return runType;
    }

    public List<ParameterParams> getParameterParams() { return parameterParamsList; }
}
