package com.vallalor.loom.flowEvaluation.api;

import java.util.List;
import java.util.concurrent.Future;

/**
 * A compiled flow ready to run: start() begins the evaluation and reports progress to the listener.
 */
public interface FlowEvaluationJob
{
    Future<List<? extends EndpointEvaluationResult>> start(FlowEvaluationListener listener);
}
