/*
 * Advances per-instance timing on each tick of the Swing timer that CInstanceNotifier starts every
 * 500 ms, then waits for the run to end. Each tick updates the elapsed, remaining and cumulated
 * times of every instance not in state 4. It then passes two latched phases: every active instance
 * must reach state 4, then each active instance's thread must report finalization complete. When
 * both hold, it detaches itself from the timer, moves the agent thread state from 2 or 3 to 4 with
 * a notify, and ignores later ticks.
 */
package com.zenrano.xstudio_agent.run_parallel.category.agent.instance;

import acme.AppContext;

import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Updates instance times on each timer tick and stops the agent thread
 * once all active instances are terminated and finalized.
 */

public class CInstanceNotifierListener implements IConstantsThread,
                                                   IAgentConstants,
                                                   ActionListener {

    // CONTROL ------------------------------------------------------------------------------------

    private final CInstanceNotifier notifier;
    private final Timer timer;
    private boolean terminated = false;
    /**
     * These flags only go from false to true, so a phase passed on one tick is not checked again
     * on later ticks.
     */
    private boolean instancesStopped = false;
    private boolean finalizationDone = false;

    // CONSTRUCTORS -------------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param notifier
     * @param timer
     */
    public CInstanceNotifierListener( CInstanceNotifier notifier, Timer timer ) {
        this.notifier = notifier;
        this.timer = timer;
    }

    // OVERRIDDEN METHODS -------------------------------------------------------------------------

    @Override
    public void actionPerformed( ActionEvent evtAct ) {

        if( ! terminated ) {

            Vector instanceSessionVector = notifier.getAgentSession().getInstanceSessionVector();

            Calendar instanceCalendar = CCalendarUtils.getTimezonedInstance();

            // Elapsed and cumulated time -------------------------------------------------------------------------

            Vector instanceSessionDataVector = notifier.getAgentSession().getInstanceSessionDataVector();

            // The loop is bounded by the data vector but also indexes the session vector, so entry
            // i of each must belong to the same instance and the session vector must be at least
            // as long.
            for( int instanceIndex = 0; instanceIndex < instanceSessionDataVector.size(); instanceIndex++ ) {
                // The instance's state monitor is held so its state cannot change between the
                // check and the updates; instances in state 4 stop accruing time. Example: a last
                // measure of 10 000 ms and a current time of 10 500 ms add 500 ms to the cumulated
                // time and move the last measure to 10 500.
                synchronized( ( ( CInstanceSession ) instanceSessionVector.get( instanceIndex ) ).getInstanceThreadState() ) {
                    if( ( ( CInstanceSession ) instanceSessionVector.get( instanceIndex ) ).getInstanceThreadState().getState() != 4 ) {

                        // Compute elapsed and remaining time ---------------------------------------------

                        ( ( CInstanceSessionData ) instanceSessionDataVector.get( instanceIndex ) ).updateElapsedAndRemainingTimes( instanceCalendar.getTimeInMillis() );

                        // Compute cumulated active time for a instance -----------------------------------

                        ( ( CInstanceSessionData ) instanceSessionDataVector.get( instanceIndex ) ).updateCumulatedTime( instanceCalendar.getTimeInMillis()
                                                                                                                         - ( ( CInstanceSessionData ) instanceSessionDataVector.get( instanceIndex ) ).getLastMeasureTimeMillis() );

                        // Set new last measure time for the instance -------------------------------------

                        ( ( CInstanceSessionData ) instanceSessionDataVector.get( instanceIndex ) ).setLastMeasureTimeMillis( instanceCalendar.getTimeInMillis() );

                    } // not stopped

                }
            } // for each instance

            // Wait for all active instance threads to be set as terminated ---------------------------------

            if( ! instancesStopped ) {
                // The scan ends at the first instance whose isInstanceActive is false, so only the
                // leading run of active instances is checked. Any checked instance not yet in
                // state 4 ends this tick, and the whole check repeats on the next one.
                for( int instanceIndex = 0; instanceIndex < instanceSessionVector.size()
                                            && ( ( CInstanceSession ) instanceSessionVector.get( instanceIndex ) ).isInstanceActive(); instanceIndex++ ) {
                    synchronized( ( ( CInstanceSession ) instanceSessionVector.get( instanceIndex ) ).getInstanceThreadState() ) {
                        if( ( ( CInstanceSession ) instanceSessionVector.get( instanceIndex ) ).getInstanceThreadState().getState() == 4 ) {
                            continue;
                        }
                    }
                    return;
                }
                // Also reached at once when the vector is empty or its first instance is inactive.
                instancesStopped = true;
            }

            // Wait for all instance thread finalization to be done -----------------------------------------

            if( instancesStopped && ! finalizationDone ) {
                for( int instanceIndex = 0; instanceIndex < instanceSessionVector.size()
                                            && ( ( CInstanceSession ) instanceSessionVector.get( instanceIndex ) ).isInstanceActive(); instanceIndex++ ) {
                    // Any exception from the check is caught and that instance counts as finished.
                    // An example is the NullPointerException raised when start ran without an
                    // active agent, so no thread was created.
                    try {
                        if( ( ( CInstanceSession ) instanceSessionVector.get( instanceIndex ) ).getIndividualThread().isFinalizationCompleted() ) {
                        } else {
                            // Returning here leaves finalizationDone false, so the next tick
                            // repeats this scan.
                            CTraceUtils.trace( ( short ) 3, AppContext.traceSource, true, "#cat ses thread#  ", "all local threads set as terminated but finalization not completed yet..." );
                            return;
                        }
                    } catch( Exception exception ) {
                    }
                }
                finalizationDone = true;
            }

            // When all instance threads and waiting finalization are done -----------------------------------------

            if( instancesStopped && finalizationDone ) {

                CTraceUtils.trace( ( short ) 3, AppContext.traceSource, true, "#cat ses thread#  ", "<ALL LOCAL INSTANCES TERMINATED !>" );

                // The listener is removed before the timer is stopped so later ticks no longer
                // reach it; the loop repeats until the timer no longer reports running.
                while( timer.isRunning() ) {

                    timer.removeActionListener( this );
                    timer.stop();

                }

                // The state is changed under its own monitor, so notify() is legal and wakes one
                // thread waiting on that object; any state other than 2 or 3 is left untouched.
                synchronized( notifier.getAgentSession().getAgentThreadState() ) {

                    CThreadState agentThreadState = notifier.getAgentSession().getAgentThreadState();

                    if( agentThreadState.getState() == 2 ||
                        agentThreadState.getState() == 3 ) {

                        agentThreadState.setState( ( short ) 4 );
                        agentThreadState.notify();

                    }

                }

                // Set even when the agent state was left unchanged, so the shutdown steps run only
                // once.
                terminated = true;

            }

        }

    }

}
