/*
 * Contract for an instance's session data. Instead of separate counters per result kind, it takes
 * whole CResultsStats objects, either replacing the stored stats or adding an increment. It also
 * gives the instance's id, index and synchronization code, its parent agent data, the campaign
 * session id and a table of testcase message attachments.
 */
package com.zenrano.xstudio_agent.run_common.category.agent.instance;

import com.zenrano.xcommon.type.CResultsStats;
import com.zenrano.xstudio_agent.run_common.ISessionData;
import com.zenrano.xstudio_agent.run_common.category.agent.IAgentSessionData;

import java.util.Hashtable;

public interface IInstanceSessionData extends ISessionData
	{
	public void setResultsStats (CResultsStats newResultsStats);
	public void incrementResultsStats (CResultsStats increment);
	
	public int getInstanceId ();
	public int getInstanceIndex ();
	public short getInstanceSynchronization ();
	public IAgentSessionData getAgentSessionData ();
	public int getCampaignSessionId ();

	public Hashtable getTestcaseMessageAttachmentsHashtable ();
	}
