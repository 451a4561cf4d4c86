package com.vallalor.loom.floweditor.resources.model.batches;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.vallalor.loom.floweditor.resources.serde.ZonedDateTimeSerializer;
import com.vallalor.loom.floweditor.services.batches.BatchRun;
import com.vallalor.loom.floweditor.services.batches.BatchStatus;

import java.time.ZonedDateTime;

/**
 * A model object to use in the service's rest-api response to a request to get a batchRun's details
 * NOTE: This model is separate from {@link BatchRun} to prevent breaking contract changes from trickling up to the api.
 */
public class BatchRunResponse {

    private final String flowLuid;
    private final String batchLuid;
    private final BatchStatus status;
    private final ZonedDateTime startTime;
    private final ZonedDateTime endTime;

    /**
     * Values are read from the BatchRun once here. The response holds these copies of the
     * references and does not read the BatchRun again.
     */
    public BatchRunResponse(BatchRun batchRun) {
        this.flowLuid = batchRun.getFlowLuid();
        this.batchLuid = batchRun.getBatchLuid();
        this.status = batchRun.getStatus();
        this.startTime = batchRun.getStartTime();
        this.endTime = batchRun.getEndTime();
    }

    public String getFlowLuid() {
        return flowLuid;
    }

    public String getBatchLuid() {
        return batchLuid;
    }

    public BatchStatus getStatus() {
        return status;
    }

    /**
     * Both times use ZonedDateTimeSerializer rather than Jackson's default date handling, so start
     * and end are formatted the same way.
     */
    @JsonSerialize(using = ZonedDateTimeSerializer.class)
    public ZonedDateTime getStartTime() {
        return startTime;
    }

    @JsonSerialize(using = ZonedDateTimeSerializer.class)
    public ZonedDateTime getEndTime() {
        return endTime;
    }

}
