package com.vallalor.loom.runtime;

import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.flowEvaluation.api.EndpointEvaluationResult;

/**
 * We extend our output endpoint with the tds text produced during execution.
 */
public class NodeEvaluationResults extends EndpointEvaluationResult {
    private final String outputTdsText;

    public NodeEvaluationResults(OutputEndpoint endpoint, String outputTdsText) {
        super(endpoint);
        // Stored as given, with no check; a null text passes through to getOutputTdsText.
        this.outputTdsText = outputTdsText;
    }

    public String getOutputTdsText() {
        return outputTdsText;
    }
}
