package com.zenrano.xstudio_agent.run_parallel.category.agent.instance;

import com.zenrano.xstudio_agent.run_parallel.category.agent.CAgentSession;

import javax.swing.Timer;

/**
 * Periodically notifies the instance sessions of an agent session.
 */

public class CInstanceNotifier {

    // SESSION ------------------------------------------------------------------------------------

    private final CAgentSession agentSession;

    // THREADS ------------------------------------------------------------------------------------

    private CInstanceNotifierListener listener;
    /**
     * Stays null until start() runs.
     */
    private Timer instanceTimer;

    // CONSTRUCTORS -------------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param agentSession
     */
    public CInstanceNotifier( CAgentSession agentSession ) {
        this.agentSession = agentSession;
    }

    // PUBLIC METHODS -----------------------------------------------------------------------------

    /**
     * Starts the instance notifier.
     */
    public void start() {
        // The Timer is created without a listener so the listener can be built with a reference to
        // it, then attached. Swing fires each tick every 500 ms on the event dispatch thread.
        instanceTimer = new Timer( 500, null );
        listener = new CInstanceNotifierListener( this, instanceTimer );
        instanceTimer.addActionListener( listener );
        instanceTimer.start();
    }

    /**
     * Stops the instance notifier.
     */
    public void stop() {
        // Only valid after start(), because instanceTimer is assigned there.
        instanceTimer.stop();
    }

    // GETTERS ------------------------------------------------------------------------------------

    /**
     * Gets agent session.
     *
     * @return agent session
     */
    public CAgentSession getAgentSession() {
        return agentSession;
    }

    /**
     * Gets instance timer.
     *
     * @return instance timer
     */
    public Timer getInstanceTimer() {
        return instanceTimer;
    }

}
