/*
 * Starts a Swing timer whose ticks run a CCategoryNotifierListener that polls session state for
 * the shared CGlobalSession. stop() must come after start(), because start() is where the timer is
 * created.
 */
package com.zenrano.xstudio_agent.run_parallel.category;

import com.zenrano.xstudio_agent.run_common.category.ICategoryNotifier;
import com.zenrano.xstudio_agent.run_parallel.CGlobalSession;

import javax.swing.Timer;

public class CCategoryNotifier implements ICategoryNotifier
{
  //ATTRIBUTES
  private final CGlobalSession globalSession;
  private Timer                timer;
  private CCategoryNotifierListener listener;
  
  public CCategoryNotifier(CGlobalSession globalSession)
  {
    this.globalSession= globalSession;
  }
  
  @Override
  public void start()
  {
    // The timer ticks every 500 ms when run from the studio and every 750 ms otherwise. The
    // listener recomputes this same delay to space out its once-a-minute report.
    int delay= globalSession.isExecutedFromStudio()?500:750;
    timer= new Timer(delay, null);
    listener= new CCategoryNotifierListener(this, timer);
    timer.addActionListener(listener);
    timer.start();
  }
  
  @Override
  public void stop()
  {
    timer.stop();
  }

  @Override
  public CGlobalSession getGlobalSession()
  {
    return globalSession;
  }
}
