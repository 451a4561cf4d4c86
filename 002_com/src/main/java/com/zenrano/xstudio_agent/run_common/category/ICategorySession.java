/*
 * Contract for a category-level run session. It can be started, paused and resumed, and it reports
 * its thread state, category id or ids, and session data. It holds vectors of agent sessions and
 * of their data, and keeps testcase counts that incrementCategoryTestcase adds to.
 */
package com.zenrano.xstudio_agent.run_common.category;

import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xstudio_agent.run_common.IGlobalSession;

import java.util.Vector;

public interface ICategorySession 
	{
	public void start ();
	public void pause ();
	public void resume ();
	
	public IGlobalSession getGlobalSession ();
	
	public ICategorySessionData getCategorySessionData ();
	public CThreadState getCategoryThreadState ();
	public int getCategoryId ();
	public Vector getCategoryIdVector ();
	
	public long getNbInstanceTestcase ();

	public long getNbCategoryTestcase ();
	public Vector getAgentSessionVector ();
	public Vector getAgentSessionDataVector ();
	
	public void incrementCategoryTestcase (long nbTestcase);
	}
