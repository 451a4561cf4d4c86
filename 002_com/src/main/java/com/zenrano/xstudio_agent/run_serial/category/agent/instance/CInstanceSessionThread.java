package com.zenrano.xstudio_agent.run_serial.category.agent.instance;

/**
 * The thread that runs one instance of the serial engine. The serial engine orders its categories and
 * agents in its session and notifier classes; running an instance through its launcher is the same job as
 * in the parallel engine, whose thread works on the session interfaces.
 */
public class CInstanceSessionThread extends com.zenrano.xstudio_agent.run_parallel.category.agent.instance.CInstanceSessionThread {

	public CInstanceSessionThread(CInstanceSession instanceSession) {
		super(instanceSession);
	}
}
