/*
 * Represents one instance within an agent run. At construction it builds a display name, takes the
 * per-instance testcase count from the category session, adds it to the agent total and creates a
 * thread state at 1. start, pause, resume and stop move that state among 2, 3 and 4 while holding
 * its monitor, and notify a waiting thread. start also launches a CInstanceSessionThread when the
 * agent is active. The remaining methods expose the session, its data and the category's test
 * executions.
 */
package com.zenrano.xstudio_agent.run_parallel.category.agent.instance;

import acme.AppContext;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.IHasThreadState;
import com.zenrano.xstudio_agent.run_common.category.agent.instance.IInstanceSession;
import com.zenrano.xstudio_agent.run_parallel.category.agent.CAgentSession;

import java.util.Vector;

/**
 * Controls the execution of an agent instance.
 */

public class CInstanceSession implements IConstants, IConstantsThread, IAgentConstants, IHasThreadState, IInstanceSession {

    // SESSION DATA -------------------------------------------------------------------------------

    private final CAgentSession agentSession;
    private final CInstanceSessionData instanceSessionData;
    private final long nbInstanceTestcase;

    // THREAD -------------------------------------------------------------------------------------

    private final CThreadState instanceThreadState;
    private CInstanceSessionThread individualThread;

    private final String instanceName;

    private final boolean instanceActive;

    // CONSTRUCTORS -------------------------------------------------------------------------------

    /**
     * Constructor
     *
     * @param agentSession
     * @param instanceSessionData
     * @param instanceActive
     */
    public CInstanceSession( CAgentSession agentSession,
                             CInstanceSessionData instanceSessionData,
                             boolean instanceActive ) {

        CTraceUtils.trace( ( short ) 3, AppContext.traceSource, true, "[sess fact     ]  ", "instantiating instance session..." );

        this.agentSession = agentSession;
        this.instanceSessionData = instanceSessionData;
        this.instanceActive = instanceActive;
        // Example: category "Login", agent "A1" and instance index 2 give "Login -> A1 -> 2",
        // which appears in traces and in the thread state name.
        this.instanceName = agentSession.getCategorySession().getCategorySessionData().getCategoryName() + " -> " +
                            agentSession.getAgentSessionData().getAgentName() + " -> " +
                            instanceSessionData.getInstanceIndex();

        nbInstanceTestcase = agentSession.getCategorySession().getNbInstanceTestcase();

        // Each construction adds this count to the agent total, so building a session twice for
        // the same instance counts its testcases twice.
        agentSession.incrementAgentTestcase( nbInstanceTestcase );
        instanceSessionData.getProgress().setTotalTestcases( nbInstanceTestcase );

        // The state starts at 1, and only start() moves it to 2.
        instanceThreadState = new CThreadState( "thread " + instanceName, ( short ) 1 );

    }

    // PUBLIC METHODS -----------------------------------------------------------------------------

    /**
     * start instance execution session
     */
    @Override
    public void start(boolean agentActive) {

        CTraceUtils.trace( ( short ) 3, AppContext.traceSource, true, "[cat sess      ]  ", "starting instance " + instanceName +" (agentActive="+agentActive+")..." );

        /*
         * Set thread state as active ------------------------------------------------------------------
         */

        synchronized( instanceThreadState ) {
            // Set to 2 whatever the previous state was; notify wakes one thread waiting on this
            // state object.
            instanceThreadState.setState( ( short ) 2 );
            instanceThreadState.notify();
        }

        /*
         *  Start thread managing instance execution ( only if the agent is active ) -----------------------
         */
        if(agentActive){
            // When the agent is inactive no thread is created, and getIndividualThread keeps
            // returning null.
            individualThread = new CInstanceSessionThread( this );
            individualThread.start();
        }

    }

    /**
     * pause instance session
     */
    @Override
    public void pause() {

        CTraceUtils.trace( ( short ) 3, AppContext.traceSource, true, "[cat sess      ]  ", "pausing instance " + instanceName + "..." );

        /*
         *  Set thread state as paused ( if active )
         */

        synchronized( instanceThreadState ) {
            // Only a state of 2 moves to 3; any other state is left as it is and nothing is
            // notified.
            if( instanceThreadState.getState() == 2 ) {
                instanceThreadState.setState( ( short ) 3 );
                instanceThreadState.notify();
            }
        }

    }

    /**
     * Resume instance session
     */
    @Override
    public void resume() {

        CTraceUtils.trace( ( short ) 3, AppContext.traceSource, true, "[cat sess      ]  ", "resuming instance " + instanceName + "..." );

        /*
         *  Set instance thread as active ( if paused )
         */

        synchronized( instanceThreadState ) {
            // This is the reverse of pause: only a state of 3 returns to 2.
            if( instanceThreadState.getState() == 3 ) {
                instanceThreadState.setState( ( short ) 2 );
                instanceThreadState.notify();
            }
        }

    }

    @Override
    public  void stop() {

        CTraceUtils.trace( ( short ) 3, AppContext.traceSource, true, "[cat sess      ]  ", "stopping instance " + instanceName + "..." );

        /*
         *  Set instance thread as stopped ( if not already stopped )
         */

        synchronized( instanceThreadState ) {
            // Any state other than 4, including 1 before start, moves to 4, so repeated stops
            // notify only once.
            if( instanceThreadState.getState() != 4 ) {
                instanceThreadState.setState( ( short ) 4 );
                instanceThreadState.notify();
            }
        }

    }

    // OVERRIDDEN METHODS -------------------------------------------------------------------------

    @Override
    public CAgentSession getAgentSession() {
        return agentSession;
    }

    @Override
    public  CInstanceSessionData getInstanceSessionData() {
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
        return individualThread;
    }

    // Test executions are fetched from the category session data ---------------------------------

    @Override
    public Vector getTestExecutionVector() {
        // This value is read through the agent and category sessions on every call and is not
        // cached in this session.
        return agentSession.getCategorySession().getCategorySessionData().getTestExecutionVector();
    }

    @Override
    public boolean isInstanceActive() {
        // Fixed at construction. The notifier listener's shutdown scans stop at the first instance
        // for which this is false.
        return instanceActive;
    }

}
