/*
 * Gives callers the CThreadState held by an implementing instance.
 */
package com.zenrano.xstudio_agent;

import com.zenrano.xcommon.thread.CThreadState;

public interface IHasThreadState
{
	public CThreadState getInstanceThreadState();
}
