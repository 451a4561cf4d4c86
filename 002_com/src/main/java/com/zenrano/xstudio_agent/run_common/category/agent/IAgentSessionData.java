/*
 * Contract for an agent's session data. It has the same result counters as the category data: int
 * for success, failure and indefinite, and long for not-executed and not-executable. It also gives
 * the agent's name and id, its category session data and the campaign session id.
 */
package com.zenrano.xstudio_agent.run_common.category.agent;

import com.zenrano.xstudio_agent.run_common.ISessionData;
import com.zenrano.xstudio_agent.run_common.category.ICategorySessionData;

public interface IAgentSessionData extends ISessionData 
	{
	// success / failure / indefinite / not executed
	public void incrementFailure (int nbFailure);
	public void incrementNotExecuted (long nbNotExecuted);
	public void incrementNotExecutable (long nbNotExecutable);
	public void incrementIndefinite (int nbIndefinite);
	public void incrementSuccess (int nbSuccess);
	public void decrementNotExecuted (long nbNotExecuted);
	
	public String getAgentName ();
	public int getAgentId ();
	public ICategorySessionData getCategorySessionData ();
	public int getCampaignSessionId ();
	}
