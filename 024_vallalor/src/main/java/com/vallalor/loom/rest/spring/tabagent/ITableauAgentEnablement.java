/*
 * Yes/no enablement check consulted by the aspect before guarded methods run.
 */
package com.vallalor.loom.rest.spring.tabagent;

public interface ITableauAgentEnablement {
    boolean isEnabled();
}
