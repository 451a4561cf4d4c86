package com.vallalor.loom.floweditor.resources.model.batches;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A model object to use in the service's rest-api request to cancel a Batch Run
 * NOTE: This model is separate from {@link com.vallalor.loom.floweditor.services.batches.BatchRun} to prevent breaking contract changes from trickling up to the api.
 */
public class CancelBatchRunRequest {

    private final String batchLuid;

    /**
     * PROPERTIES mode binds the JSON field "batchLuid" to this argument. A missing field arrives
     * as null and is not rejected here.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public CancelBatchRunRequest(@JsonProperty("batchLuid") String batchLuid) {
        this.batchLuid = batchLuid;
    }

    public String getBatchLuid() {
        return batchLuid;
    }

}
