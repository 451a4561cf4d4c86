/*
 * Process-wide mutable settings; agentType selects the pool task the main frame starts and the
 * splash text.
 */
package com.zenrano.xstudio_agent;

import com.zenrano.xstudio_agent.gui.CAgentMainFrame;

public class CAgentGlobals
{
	public static int listeningPort;
	public static short agentType;
	public static int poolDelay = 30;
	public static boolean headless = false;
	public static boolean onlyNotExecuted = false;
	public static CAgentMainFrame mainFrame;
}
