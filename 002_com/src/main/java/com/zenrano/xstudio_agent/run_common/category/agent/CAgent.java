/*
 * Immutable pair of an agent id and name, set once in the constructor and printed by toString as
 * id/name.
 */
package com.zenrano.xstudio_agent.run_common.category.agent;

public class CAgent
	{
	private final int agentId;
	private final String agentName;
	
	public CAgent (int newAgentId, String newAgentName)
		{
		agentId = newAgentId;
		agentName = newAgentName;
		}
	
	public int getAgentId() { return agentId; }
	public String getAgentName() { return agentName; }
	
	public String toString()
		{
		return "agent " + agentId + "/" + agentName;
		}
	}
