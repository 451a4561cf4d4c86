/*
 * Runs a Swing timer that fires every 10 seconds and passes each tick to a
 * CMonitoringNotifierListener, which checks the owning monitoring thread's session. start must run
 * before stop, because stop uses the timer that start creates.
 */
package com.zenrano.xstudio_agent.monitoring;

import javax.swing.Timer;

public class CMonitoringNotifier
{
    private final CMonitoringThread monitoringThread;
    private CMonitoringNotifierListener listener;
    private Timer timer ;

    /**
     * Creates a new instance of CMonitoringNotifier
     */
    public CMonitoringNotifier (CMonitoringThread monitoringThread)
    {
        this.monitoringThread = monitoringThread;
    }

    public void start ()
    {
        // The timer is created without a listener because the listener needs a reference to this
        // timer in order to stop it.
        timer = new Timer (10000, null) ;
        listener = new CMonitoringNotifierListener (this, timer) ;

        timer.addActionListener (listener);
        timer.start ();
    }

    public void stop ()
    {
        timer.stop () ;
    }

    public CMonitoringThread getMonitoringThread ()
    {
        return (monitoringThread) ;
    }

    public Timer getMonitoringTimer ()
    {
        return (timer) ;
    }
}
