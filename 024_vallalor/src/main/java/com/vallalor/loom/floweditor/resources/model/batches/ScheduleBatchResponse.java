package com.vallalor.loom.floweditor.resources.model.batches;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * A model object to use in the service's rest-api response to requests to create a Batch Run
 * NOTE: This model is separate from {@link com.vallalor.loom.floweditor.services.batches.BatchRun} to prevent breaking contract changes from trickling up to the api.
 */
public class ScheduleBatchResponse {

    private final String batchLuid;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public ScheduleBatchResponse(String batchLuid) {
        this.batchLuid = batchLuid;
    }

    public String getBatchLuid() {
        return batchLuid;
    }

}
