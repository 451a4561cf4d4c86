/*
 * Immutable record of one instance: an id, an index and a short synchronization code. All three
 * are set once in the constructor and printed by toString, for example id 7, index 2 and sync 1
 * give "instance 7 : index=2 sync=1".
 */
package com.zenrano.xstudio_agent.run_common.category.agent.instance;

public class CInstance
	{
	private final int instanceId;
	private final int instanceIndex;
	private final short instanceSynchronization;

	public CInstance (int newInstanceId, int newInstanceIndex, short newInstanceSynchronization)
		{
		instanceId = newInstanceId;
		instanceIndex = newInstanceIndex;
		instanceSynchronization = newInstanceSynchronization;
		}
	
	public int getInstanceId () { return instanceId; }
	public int getInstanceIndex () { return instanceIndex; }
	public short getInstanceSynchronization () { return instanceSynchronization; }

	public String toString()
		{
		return "instance " + instanceId + " : index=" + instanceIndex + " sync=" + instanceSynchronization;
		}
	}
