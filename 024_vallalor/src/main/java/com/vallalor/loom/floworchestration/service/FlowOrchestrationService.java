package com.vallalor.loom.floworchestration.service;

/**
 * The flow orchestration service of a server process (maestro.register_flow_orchestration_beans):
 * the name under which orchestration events (floworchestration.utils.Instrumenter) are logged.
 */
public final class FlowOrchestrationService {

    private FlowOrchestrationService() {
    }
}
