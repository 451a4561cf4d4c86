package com.vallalor.loom.flowEvaluation.api;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.Schema;

/**
 * Receives the progress of a flow evaluation: each endpoint's start, progress (row count or high
 * watermark) and end, then how the whole plan ended.
 */
public interface FlowEvaluationListener
{
    void endpointStarted(CallbackIdentifier callbackIdentifier, Entity entity, Schema schema, String highWatermarkName);

    void endpointUpdated(CallbackIdentifier callbackIdentifier, Long progress);

    void endpointDone(CallbackIdentifier callbackIdentifier);

    void planEnded();

    void planCancelled();

    void planFailed(LoomException e);
}
