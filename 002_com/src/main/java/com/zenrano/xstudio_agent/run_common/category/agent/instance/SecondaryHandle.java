package com.zenrano.xstudio_agent.run_common.category.agent.instance;

/** The secondary handle of an agent instance, beside its primary handle (see AgentInstanceHandle). */
public interface SecondaryHandle {
}
