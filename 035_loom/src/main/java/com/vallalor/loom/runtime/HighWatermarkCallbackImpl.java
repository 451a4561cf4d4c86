/*
 * Relays one endpoint's progress to a FlowEvaluationListener. start announces the endpoint with
 * the entity's generated schema and the watermark name, getHighWaterMark and getAllRecords report
 * row counts, and stop marks the endpoint done. Every notification carries the same
 * CallbackIdentifier, built once from the output endpoint and node id. A flag remembers whether a
 * watermark was reported, so getAllRecords can assert what kind of entity it expects in that case.
 */
package com.vallalor.loom.runtime;

import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.flowEvaluation.api.CallbackIdentifier;
import com.vallalor.loom.flowEvaluation.api.FlowEvaluationListener;
import com.vallalor.loom.lang.SchemaGenerator;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.minerva.utils.HighWatermarkCallback;

/**
 * Forwards high watermark progress of an endpoint to a FlowEvaluationListener.
 */
public class HighWatermarkCallbackImpl extends CallbackImpl implements HighWatermarkCallback {
    private final FlowEvaluationListener callback;
    private final Entity entity;
    private final CallbackIdentifier callbackIdentifier;
    private final String highWatermarkName;
    /**
     * Set only by getHighWaterMark and read only by the assertion in getAllRecords.
     */
    private boolean wasCalled = false;

    public HighWatermarkCallbackImpl(OutputEndpoint outputEndpoint, String nodeId,
            FlowEvaluationListener flowEvaluationListener, Entity entity, String highWatermarkName) {
        this.callbackIdentifier = new CallbackIdentifier(outputEndpoint, nodeId);
        this.callback = flowEvaluationListener;
        this.entity = entity;
        this.highWatermarkName = highWatermarkName;
    }

    @Override
    public void start() {
        // The schema is generated from the entity on each start call and is not kept in this
        // object.
        callback.endpointStarted(this.callbackIdentifier, entity,
                SchemaGenerator.generate(entity), highWatermarkName);
    }

    public void getHighWaterMark(long refresh) {
        wasCalled = true;
        callback.endpointUpdated(callbackIdentifier, refresh);
    }

    public void getAllRecords() {
        // If a high watermark was already reported, the entity is expected to be a materialized output entity
        assert !wasCalled ||
                (entity instanceof MaterializedEntity && MaterializationHelpers.isOutputEntity((MaterializedEntity) entity));
        // The count reported here is the entity's row limit, not a value passed in by the caller.
        callback.endpointUpdated(callbackIdentifier, entity.getRowLimit());
    }

    @Override
    public void stop() {
        callback.endpointDone(callbackIdentifier);
    }
}
