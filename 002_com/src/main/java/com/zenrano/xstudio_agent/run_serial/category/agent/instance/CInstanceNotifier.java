package com.zenrano.xstudio_agent.run_serial.category.agent.instance;

import com.zenrano.xstudio_agent.run_serial.category.agent.CAgentSession;

import javax.swing.Timer;

/**
 * Polls every 500 ms on a Swing Timer, so listener callbacks run on the event dispatch thread. The
 * listener stops this timer itself once every instance has finished.
 */
public class CInstanceNotifier {

	private final CAgentSession agentSession;
	private CInstanceNotifierListener instanceNotifierListener;
	private Timer instanceTimer;


	/**
	 * CInstanceNotifier Constructor.
	 * @param agentSession A reference to the current agent session
	 */
	public CInstanceNotifier(CAgentSession agentSession) {

		this.agentSession = agentSession;
	}

	/**
	 * The listener receives this timer so it can stop the timer and detach itself when all
	 * instances are done.
	 */
	public void start() {

		// Instanciates a timer that will ensure all local instance threads are stopped prior we set the agent thread status as terminated
		instanceTimer  = new Timer(500, null);
		// Instanciates an instance timer listener attached to the previous timer
		instanceNotifierListener = new CInstanceNotifierListener(this, instanceTimer);
		// Make the instance timer listener listen to the instance timer
		instanceTimer.addActionListener(instanceNotifierListener);
		// Start the timer
		instanceTimer.start();
	}

	/**
	 * Must follow start(); instanceTimer is only assigned there.
	 */
	public void stop() {

		instanceTimer.stop();
	}


	///////////////
	//           //
	// accessors //
	//           //
	///////////////


	public CAgentSession getAgentSession() {
		return agentSession;
	}

	public Timer getInstanceTimer() {
		return instanceTimer;
	}
}
