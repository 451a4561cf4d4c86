/*
 * Declares an interface giving callers a primary handle and a secondary handle.
 */
package com.zenrano.xstudio_agent.run_common.category.agent.instance;

import acme.PrimaryHandle;

public interface AgentInstanceHandle {

    PrimaryHandle getPrimaryHandle();

    SecondaryHandle getSecondaryHandle();
}
