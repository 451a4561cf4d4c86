/*
 * On each timer tick, reads the campaign status of the monitoring thread's session. Once the
 * status reports the session terminated, it stops the timer and then the monitoring thread, so
 * that both status polling and SNMP collection end.
 */
package com.zenrano.xstudio_agent.monitoring;

import acme.AppContext;
import acme.RestTestDatabase;

import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class CMonitoringNotifierListener implements IConstantsThread, IAgentConstants, ActionListener
{
    private final CMonitoringNotifier notifier;
    private final Timer timer;

    /**
     * Creates a new instance of CMonitoringNotifierListener
     */
    public CMonitoringNotifierListener (CMonitoringNotifier notifier, Timer timer)
    {
        this.notifier = notifier;
        this.timer = timer;
    }

    @Override
    public void actionPerformed (ActionEvent ae)
    {
    	CMonitoringThread thread = this.notifier.getMonitoringThread () ;
        String sessionStatus = RestTestDatabase.getCampaignStatus (thread.getCampaignSessionId ()) ;

        // status "4": the session is terminated
        if (sessionStatus.equalsIgnoreCase ("4"))
        {
            CTraceUtils.trace ((short) 3, AppContext.LOG_SOURCE, true, "#cat ses thread#  ", "SESSION TERMINATED ! STOPPING MONITORING....") ;

            //Stopping the timer (death of the session)
            while (timer.isRunning ())
            {
                // The listener is removed before the timer is stopped so that no later tick
                // reaches it. The loop repeats until isRunning reports false.
                timer.removeActionListener (this) ;
                timer.stop () ; 
            }
            
    		// Stopping the thread cancels its background worker and cleans up each of its SNMP
    		// managers.
    		thread.stop() ;
        }
    }
}
