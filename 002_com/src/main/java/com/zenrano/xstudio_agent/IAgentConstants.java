/*
 * Shared agent constants. Extending IAgentConstantsLogSettings lets implementers such as
 * CAgentUtils use the LOG_ switches and labels unqualified.
 */
package com.zenrano.xstudio_agent;

public interface IAgentConstants extends IAgentConstantsLogSettings
{
	public static final String APPLICATION_AGENT_NAME = "XAgent";
	public static final String APPLICATION_SUBAGENT_NAME = "XSubAgent";
	public static final String APPLICATION_COPYRIGHT = "(c) copyright Northwind Labs";
	public static final String APPLICATION_INFO_ABOUT = "";

	/**
	 * Values held in CAgentGlobals.agentType. The main frame's switch starts a pool only for these
	 * two, and the splash screen shows the sub-agent text for any value other than
	 * AGENT_TYPE_STANDARD.
	 */
	public static final short AGENT_TYPE_STANDARD = 1;
	public static final short AGENT_TYPE_XMLRPC = 2;

	public static final int XML_RPC_DEFAULT_LISTENING_PORT = 8282;

	public static final int AGENT_DOES_NOT_EXIST_IN_DB_TIMEOUT = 5000;
	public static final int MIN_TIME_BETWEEN_SESSION = 10000;

	public static final int INSTANCE_REFRESH_RATE = 500;
	public static final int AGENT_REFRESH_RATE = 500;
	public static final int QUICK_CATEGORY_REFRESH_RATE = 500;//the refresh rate of a quick category 
	public static final int SLOW_CATEGORY_REFRESH_RATE = 750;//the refresh rate of a slow category 
	public static final int MONITORING_REFRESH_RATE = 500;//the refresh rate of the monitoring

	public static final int AGENT_NOT_RESPONDING_TIMEOUT = 30000;
	public static final int CHECK_SESSION_STATUS_RATE_TO_CONTINUE_POOLING = 10000;
	public static final int CHECK_SESSION_STATUS_RATE_TO_STOP_MONITORING = 10000;
}
