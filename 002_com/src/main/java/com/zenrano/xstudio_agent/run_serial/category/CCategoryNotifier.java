/*
 * Drives the end-of-session monitoring of a serial run. start builds a Swing timer that fires
 * every 500 ms when the global session is executed from the studio and every 750 ms otherwise,
 * attaches a CCategoryNotifierListener that is given both this notifier and the timer, and starts
 * it. The listener reads the shared CGlobalSession through getGlobalSession and stops the timer
 * itself.
 */
package com.zenrano.xstudio_agent.run_serial.category;

import com.zenrano.xstudio_agent.run_common.category.ICategoryNotifier;
import com.zenrano.xstudio_agent.run_serial.CGlobalSession;

import javax.swing.Timer;

public class CCategoryNotifier
    implements ICategoryNotifier
{
    private final CGlobalSession globalSession;
    private CCategoryNotifierListener listener;
    private Timer timer;

    public CCategoryNotifier( CGlobalSession globalSession )
    {
        this.globalSession = globalSession;
    }

    //  start
    //
    @Override
    public void start()
    {
        // These delays must match the ones CCategoryNotifierListener recomputes, because it
        // derives its once-a-minute uptime trace from them.
        int notificationDelay;
        if ( globalSession.isExecutedFromStudio() == true )
            notificationDelay = 500;
        else
            notificationDelay = 750;
        
        timer = new Timer( notificationDelay, null );
        listener = new CCategoryNotifierListener( this, timer );
        timer.addActionListener( listener );
        timer.start();  // the listener stops the timer once all agents are done
    }

    //  stop
    //
    @Override
    public void stop()
    {
        // start must be called first, because timer stays null until then.
        timer.stop();
    }

    //  getGlobalSession
    //
    @Override
    public CGlobalSession getGlobalSession()
    {
        return globalSession;
    }
}
