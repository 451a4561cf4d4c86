/*
 * Contract for an instance-level run session reached from an agent session. Unlike the category
 * and agent contracts, it also has stop, and its start takes a flag that allows or forbids logging
 * into the server. It extends IHasThreadState and exposes its individual thread, its test
 * execution vector and whether it is active.
 */
package com.zenrano.xstudio_agent.run_common.category.agent.instance;

import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xstudio_agent.IHasThreadState;
import com.zenrano.xstudio_agent.run_common.category.agent.IAgentSession;

import java.util.Vector;

public interface IInstanceSession extends IHasThreadState
	{
	public void start (boolean allowLoggingIntoServer);
	public void pause ();
	public void resume ();
	public void stop ();
	
	public IAgentSession getAgentSession ();
	public IInstanceSessionData getInstanceSessionData ();
	public long getNbInstanceTestcase ();
	public CThreadState getInstanceThreadState ();
	public IInstanceSessionThread getIndividualThread ();
	public Vector getTestExecutionVector ();
	public boolean isInstanceActive ();
	}
