package com.vallalor.loom.flowEvaluation.api;

import com.vallalor.loom.common.fileformat.OutputEndpoint;

/**
 * The result of evaluating one output endpoint of a flow.
 */
public class EndpointEvaluationResult
{
    private final OutputEndpoint endpoint;

    public EndpointEvaluationResult(OutputEndpoint endpoint)
    {
        this.endpoint = endpoint;
    }

    public OutputEndpoint getEndpoint()
    {
        return endpoint;
    }
}
