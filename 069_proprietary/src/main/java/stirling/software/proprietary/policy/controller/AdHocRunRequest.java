package stirling.software.proprietary.policy.controller;

import java.util.List;

import stirling.software.proprietary.policy.model.OutputSpec;
import stirling.software.proprietary.policy.model.PipelineDefinition;
import stirling.software.proprietary.policy.model.PipelineStep;

/** A named pipeline to run, with its steps and outputs. */
public record AdHocRunRequest(
        String name, List<PipelineStep> steps, List<OutputSpec> outputs) {
    /**
     * Copies the request fields as given; nothing is checked here.
     */
    PipelineDefinition toDefinition() {
        return new PipelineDefinition(name, steps, outputs);
    }
}
