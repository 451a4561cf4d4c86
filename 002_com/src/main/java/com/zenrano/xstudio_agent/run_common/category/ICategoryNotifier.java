/*
 * Contract for an object that can be started and stopped and gives out its global session.
 */
package com.zenrano.xstudio_agent.run_common.category;

import com.zenrano.xstudio_agent.run_common.IGlobalSession;

public interface ICategoryNotifier 
	{
	public void start ();
	public void stop ();
	public IGlobalSession getGlobalSession ();
	}
