package stirling.software.proprietary.policy.model;

import java.util.Map;

/** Stand-in for one step of a host pipeline: the tool operation and its parameters. */
public record PipelineStep(
        String operation, Map<String, Object> parameters, Map<String, Object> fileParameters) {}
