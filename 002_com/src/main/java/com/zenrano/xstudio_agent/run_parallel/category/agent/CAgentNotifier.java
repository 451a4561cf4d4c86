/*
 * Polls the agent sessions of one category session with a Swing timer that fires every 500 ms.
 * start builds the timer, gives it to a CAgentNotifierListener that does the work on each tick and
 * can stop that same timer, then starts it. stop halts the timer from outside.
 */
package com.zenrano.xstudio_agent.run_parallel.category.agent;

import com.zenrano.xstudio_agent.run_parallel.category.CCategorySession;

import javax.swing.Timer;

// ------------------------
// agent notifier
// ------------------------
public class CAgentNotifier
{
   // ---------------------
   // data
   // ---------------------
   private final CCategorySession categorySession;
   private CAgentNotifierListener agentListener;
   private Timer agentTimer;

   // -------------------------------------------------------------------------
   // CAgentNotifier
   // -------------------------------------------------------------------------
   public CAgentNotifier(CCategorySession categorySession)
   {
      this.categorySession = categorySession;
   }

   // ------------------------------------------------------------------------
   // start
   // ------------------------------------------------------------------------
   public void start()
   {
      // check the agents every 500 ms
      agentTimer = new Timer(500, null);
      // The timer is created with no listener first because the listener needs the timer reference
      // to stop it once every active agent has finished.
      agentListener = new CAgentNotifierListener(this, agentTimer);
      agentTimer.addActionListener(agentListener);
      agentTimer.start();
   }

   // ------------------------------------------------------------------------
   // stop
   // ------------------------------------------------------------------------   
   public void stop()
   {
      // Precondition: start must have run first, because agentTimer stays null until then.
      agentTimer.stop();
   }

   // ------------------------------------------------------------------------
   // public accessor
   // ------------------------------------------------------------------------
   public CCategorySession getCategorySession(){return categorySession;}
   public Timer getAgentTimer () {return agentTimer;}
}
