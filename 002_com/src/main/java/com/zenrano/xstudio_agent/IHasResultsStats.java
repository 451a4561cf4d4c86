/*
 * Gives callers an instance's id and its index.
 */
package com.zenrano.xstudio_agent;

public interface IHasResultsStats
{
	public int getInstanceId();
	public int getInstanceIndex();
}
