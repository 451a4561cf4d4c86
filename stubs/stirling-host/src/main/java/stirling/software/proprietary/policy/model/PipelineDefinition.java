package stirling.software.proprietary.policy.model;

import java.util.List;

/** Stand-in for a host pipeline: named steps and outputs. */
public record PipelineDefinition(String name, List<PipelineStep> steps, List<OutputSpec> outputs) {}
