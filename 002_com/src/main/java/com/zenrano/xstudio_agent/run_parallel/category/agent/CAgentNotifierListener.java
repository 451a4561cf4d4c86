/*
 * Runs on each timer tick to refresh every agent's elapsed and remaining times and to check
 * whether the category's active agents have all finished. When none is still running, it detaches
 * itself from the timer, stops the timer, and moves the category session's thread state from 2 or
 * 3 to 4, waking a thread that waits on that state. The done flag makes that final step happen
 * once; later ticks do nothing.
 */
package com.zenrano.xstudio_agent.run_parallel.category.agent;

import acme.AppContext;

import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

// --------------------------------------------------------------
// agent notifier listener
// --------------------------------------------------------------
public class CAgentNotifierListener implements IConstantsThread, IAgentConstants, ActionListener
{
   // ----------------------------------------------------------
   // data
   // ----------------------------------------------------------
   private final CAgentNotifier notifier;
   private final Timer timer;
   /**
    * Becomes true only after a tick finds no active agent still running; from then on every tick
    * returns at once.
    */
   private boolean done = false;

   // ------------------------------------------------------------------------
   // CAgentNotifierListener
   // ------------------------------------------------------------------------
   public CAgentNotifierListener(CAgentNotifier notifier, Timer timer)
   {
      this.notifier = notifier;
      this.timer = timer;
   }

   // ------------------------------------------------------------------------
   // actionPerformed
   // ------------------------------------------------------------------------   
   @Override
   public void actionPerformed(ActionEvent ev)
   {
      if(!done)
      {
         boolean allAgentsDone = true;

         Vector agentSessionVector = notifier.getCategorySession().getAgentSessionVector();

         // measure elapsed time according to local pc date
         long localMillis = CCalendarUtils.getTimezonedInstance().getTimeInMillis();

         // get agent session data
         Vector agentSessionDataVector = notifier.getCategorySession().getAgentSessionDataVector();

         // update remaining time
         for(int i=0;i<agentSessionDataVector.size(); i++)
         {
            ((CAgentSessionData)agentSessionDataVector.get(i)).updateElapsedAndRemainingTimes(localMillis);
         }

         // test if each active agent session is done; if not, check again on the next tick
         for(int i=0;i<agentSessionVector.size(); i++)
         {
            // Inactive agents are skipped. An active agent in state 4 is passed over, but the
            // first active agent in any other state ends this tick with return, so the check runs
            // again 500 ms later. Example: agent A is active in state 4 and agent B is active in
            // state 2, so the tick returns at B.
            final CAgentSession agentSession = (CAgentSession)agentSessionVector.get(i);
            if(agentSession.isAgentActive())
            {
               synchronized(agentSession.getAgentThreadState())
               {
                  if(((CAgentSession)agentSessionVector.get(i)).getAgentThreadState().getState() == 4)
                  {
                     continue;
                  }
                  allAgentsDone = false;
               }
               return;
            }
         }
         
         if(allAgentsDone)
         {
            CTraceUtils.trace((short) 3, AppContext.logSource, true,
            "#cat ses thread#  ", "<ALL LOCAL ACTIVE AGENTS TERMINATED !>");

            // stop agent timer
            while(timer.isRunning())
            {
               timer.removeActionListener(this);
               timer.stop();
            }

            // stop category session thread only if it is not already stopped
            synchronized(notifier.getCategorySession().getCategoryThreadState())
            {
               CThreadState ts = notifier.getCategorySession().getCategoryThreadState();
               if(ts.getState() == 2 || ts.getState() == 3)
               {
                  ts.setState((short) 4);
                  ts.notify();
               }
            }
         } // all agents done

         done = true;

      } // done
   }
}
