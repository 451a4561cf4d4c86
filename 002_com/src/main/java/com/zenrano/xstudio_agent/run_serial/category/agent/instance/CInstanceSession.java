/*
 * Keeps the run state of one instance. The constructor adds the instance's testcase count to the
 * agent session and to this instance's progress total. It then creates a CThreadState, which the
 * start, pause, resume and stop methods move between short values. Each change is made while
 * holding the state object's monitor and is followed by notify(), which wakes one thread waiting
 * on it. When start is given agentActive set to true, it launches a CInstanceSessionThread for
 * this instance.
 */
package com.zenrano.xstudio_agent.run_serial.category.agent.instance;

import acme.AppContext;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.IHasThreadState;
import com.zenrano.xstudio_agent.run_common.category.agent.instance.IInstanceSession;
import com.zenrano.xstudio_agent.run_serial.category.agent.CAgentSession;

import java.util.Vector;

public class CInstanceSession implements IConstants, IConstantsThread, IAgentConstants, IHasThreadState, IInstanceSession {


	private final CAgentSession agentSession;
	private final CInstanceSessionData instanceSessionData;
	private final long nbInstanceTestcase;
	private final CThreadState instanceThreadState;
	/**
	 * Stays null until start runs with agentActive true, so callers of getIndividualThread must be
	 * ready for null.
	 */
	private CInstanceSessionThread individualThread;
	private final String description;
	/**
	 * Set once by the constructor and never changed, so callers see the same value for the whole
	 * session.
	 */
	private final boolean instanceActive;


	/**
	 * CInstanceSession constructor.
	 * @param agentSession The parent agent session
	 * @param instanceSessionData The session data associated to this session
	 * @param instanceActive The activity status of the instance session
	 */
	public CInstanceSession(
			CAgentSession agentSession,
			CInstanceSessionData instanceSessionData,
			boolean instanceActive) {

    // Display the message in the application trace
		CTraceUtils.trace((short) 3, AppContext.appName, true, "[sess fact     ]  ", "instantiating instance session...");

    this.agentSession = agentSession;
    this.instanceSessionData = instanceSessionData;
    this.instanceActive = instanceActive;

    // Built from the agent name and instance index; it appears in every trace message and in the
    // thread state's name.
    this.description = "[all categories] -> "+agentSession.getAgentSessionData().getAgentName()+" -> "+instanceSessionData.getInstanceIndex();

    // The count comes from the category session. It is added to the agent's total right away, so
    // each constructed instance counts once, even if it is never started.
    this.nbInstanceTestcase = agentSession.getCategorySession().getNbInstanceTestcase();

    // Increments the total number of testcases to run.
    agentSession.incrementAgentTestcase(nbInstanceTestcase);

    // Sets the number of testcases to run on this instance.
    instanceSessionData.getProgress().setTotal(this.nbInstanceTestcase);
    // Created last with value 1, after description exists, since the state's name uses it.
    instanceThreadState = new CThreadState("thread "+description,(short) 1);
	}

	/**
	 * Starts the instance session.
	 */
	@Override
	public void start(boolean agentActive) {

		CTraceUtils.trace(
				(short) 3,
				AppContext.appName,
				true,
				"[cat sess      ]  ",
				"starting instance "+description+" (agentActive="+agentActive+")...");

  	// Update the instance thread state
    // =====================================================================================================
    synchronized (instanceThreadState) {
    	// Set to 2 whatever the previous value was, and also when agentActive is false and no
    	// thread is started.
    	instanceThreadState.setState((short) 2);
  		instanceThreadState.notify();
  	}

		// With agentActive false, only the state changes; individualThread stays null.
		if(agentActive){

			// Instantiates the individual thread for this instance
			// =====================================================================================================
			individualThread = new CInstanceSessionThread(this);

			// Starts the thread
			individualThread.start();
		}

	}

	/**
	 * Pauses the instance session.
	 */
	@Override
	public void pause() {

		CTraceUtils.trace(
				(short) 3,
				AppContext.appName,
				true,
				"[cat sess      ]  ",
				"pausing instance "+description+"...");

		// Update the instance thread state
		// =====================================================================================================
		synchronized(instanceThreadState) {
			// Acts only from 2; in any other state pause leaves the value as it is and calls no
			// notify.
			if(instanceThreadState.getState()==2) {
				instanceThreadState.setState((short) 3);
				instanceThreadState.notify();
			}
		}
	}

	/**
	 * Resumes the instance session.
	 */
	@Override
	public void resume() {

		CTraceUtils.trace(
				(short) 3,
				AppContext.appName,
				true,
				"[cat sess      ]  ",
				"resuming instance "+description+"...");

		// Update the instance thread state
		// =====================================================================================================
		synchronized(instanceThreadState) {
			// Acts only from 3, so resuming an instance that is not paused does nothing.
			if(instanceThreadState.getState()==3) {
				instanceThreadState.setState((short) 2);
				instanceThreadState.notify();
			}
		}
	}

	/**
	 * Stops the instance session.
	 */
	@Override
	public void stop() {

		CTraceUtils.trace(
				(short) 3,
				AppContext.appName,
				true,
				"[cat sess      ]  ",
				"stopping instance "+description+"...");

		// Update the instance thread state
		// =====================================================================================================
		synchronized(instanceThreadState) {
			// Any value other than 4 becomes 4; a second stop sends no further notify.
			if(instanceThreadState.getState()!=4) {
				instanceThreadState.setState((short) 4);
				instanceThreadState.notify();
			}
		}
	}


	///////////////
	//           //
	// accessors //
	//           //
	///////////////


	@Override
	public CAgentSession getAgentSession() {
		return agentSession;
	}

	@Override
	public CInstanceSessionData getInstanceSessionData() {
		return instanceSessionData;
	}

	@Override
	public long getNbInstanceTestcase() {
		return nbInstanceTestcase;
	}
	@Override
	public CThreadState getInstanceThreadState() {
		return instanceThreadState;
	}
	@Override
	public CInstanceSessionThread getIndividualThread() {
		// Returns null when start has not run or ran with agentActive false.
		return individualThread;
	}

	@Override
	public Vector getTestExecutionVector() {
		// Read through the agent and category sessions on each call rather than stored, so it
		// reflects their current vector.
		return agentSession.getCategorySession().getCategorySessionData().getTestExecutionVector();
	}

	@Override
	public boolean isInstanceActive(){
		return instanceActive;
	}
}
