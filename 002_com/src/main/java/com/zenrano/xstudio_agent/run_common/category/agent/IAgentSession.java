/*
 * Contract for an agent-level run session that links up to its category session and down to a
 * vector of instance sessions and their data. It can be started, paused and resumed, and it
 * reports its thread state, whether it is active, and its instance and testcase counts.
 */
package com.zenrano.xstudio_agent.run_common.category.agent;

import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xstudio_agent.run_common.category.ICategorySession;

import java.util.Vector;

public interface IAgentSession 
	{
	public void start ();
	public void pause ();
	public void resume ();
	public ICategorySession getCategorySession ();
	public IAgentSessionData getAgentSessionData ();
	public CThreadState getAgentThreadState ();
	public int getAgentId ();
	public boolean isAgentActive ();
	
	public long getNbAgentTestcase ();
	public int getNbInstance ();
	public Vector getInstanceSessionVector ();
	public Vector getInstanceSessionDataVector ();

	public void incrementAgentTestcase (long nbTestcase);
	}
