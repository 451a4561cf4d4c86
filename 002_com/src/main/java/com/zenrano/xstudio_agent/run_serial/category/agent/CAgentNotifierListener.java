/*
 * Checks, on each tick of a Swing timer, whether the agent sessions of one category session have
 * all reached thread state 4, and closes the category session once they have. Each tick first
 * refreshes the elapsed and remaining times of every agent session data using one shared
 * timestamp. It then checks only the agents flagged active, holding each agent's thread-state lock
 * while it reads the state. When none is short of state 4, the listener detaches itself from the
 * timer and stops it. It then moves the category thread state from 2 or 3 to 4 under that state's
 * lock and wakes one waiting thread, and the done flag makes every later call return at once.
 */
package com.zenrano.xstudio_agent.run_serial.category.agent;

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

//=============================================================================
public class CAgentNotifierListener implements
//=============================================================================
      IConstantsThread, IAgentConstants,
      ActionListener
{
//#############################################################################
//#############################################################################
//CLASS ATTRIBUTES ###########################################################
//#############################################################################
//#############################################################################
 
   //==========================================================================
   //CONSTANT ATTRIBUTES ======================================================
   //==========================================================================

   //PRIVATE ATTRIBUTES =======================================================
   private final CAgentNotifier notifier;
   /**
    * The timer that calls actionPerformed; it is stopped from inside its own callback once every
    * active agent has reached state 4, and Timer.stop halts firing for every listener it carries,
    * not just this one.
    */
   private final Timer timer;
   
   //INJECTED ATTRIBUTES ======================================================
   
   //==========================================================================
   //VARIABLE ATTRIBUTES ======================================================
   //==========================================================================
   private boolean done = false;
   
//#############################################################################
//#############################################################################
//CONSTRUCTORS ###############################################################
//#############################################################################
//#############################################################################
   
   //===========================================================================
   public CAgentNotifierListener
   (
      CAgentNotifier notifier, Timer timer
   )
   //===========================================================================
   {
      // Neither argument is checked; actionPerformed dereferences both, and notifier must yield a
      // category session that returns both vectors on every tick.
      this.notifier = notifier;
      this.timer = timer;
   }
   
//#############################################################################
//#############################################################################
//OVERRIDED I[METHODS ########################################################
//#############################################################################
//#############################################################################
   //===========================================================================
   @Override
   public void actionPerformed
   //===========================================================================
   (
         ActionEvent e
   )
   {
      // Once done is set the whole method does nothing, so the trace, the timer stop and the
      // category notify happen at most once, even if another tick is delivered afterwards.
      if (!done)
      {
         boolean allTerminated;
         // Both vectors are asked for on every tick, so whatever the category session returns at
         // that moment is what gets updated and checked.
         Vector agentSessionVector = notifier.getCategorySession().getAgentSessionVector();
         // A single time reading per tick: every agent session data below is updated against the
         // same millisecond value, so their elapsed and remaining times agree with each other.
         Calendar currentCal = CCalendarUtils.getTimezonedInstance();
         Vector agentSessionDataVector;

         agentSessionDataVector = notifier.getCategorySession().getAgentSessionDataVector();
         
         //#############################
         //update agent session data informations
         //#############################
         for (int i = 0; i < agentSessionDataVector.size(); i++)
         {
            ((CAgentSessionData)agentSessionDataVector.get(i)).updateElapsedAndRemainingTimes(currentCal.getTimeInMillis());
         }
         
         // Starts true and is cleared by the first active agent whose state is not 4; with no
         // agents, or none active, it stays true and the timer is stopped on the first tick.
         // Example: agents A (active, state 4), B (inactive, state 2), C (active, state 2): A
         // passes, B is skipped, C clears the flag and the loop breaks.
         allTerminated = true;
         for (int i = 0; i < agentSessionVector.size(); i++)
         {
            if (((CAgentSession)agentSessionVector.get(i)).isAgentActive())
            {
               // Locks the agent's state object, the same monitor that CAgentSession.start, pause
               // and resume hold while changing it, so this read sees the latest state they set.
               synchronized(((CAgentSession)agentSessionVector.get(i)).getAgentThreadState())
               {
                  if (((CAgentSession)agentSessionVector.get(i)).getAgentThreadState().getState() != 4)
                  {
                     allTerminated = false;
                     break;
                  }
               }
            }
         }
         if (allTerminated == true)
         {
            CTraceUtils.trace((short) 3, AppContext.logTag, true, "#cat ses thread#  ", "<ALL LOCAL ACTIVE AGENTS TERMINATED !>");
            // Removing this listener before stopping means no further tick reaches it; the loop
            // repeats until the timer reports that it is no longer running.
            while (timer.isRunning())
            {
               timer.removeActionListener(this);
               timer.stop();
            }
            // Object.notify must be called while holding that object's monitor, or it throws
            // IllegalMonitorStateException, so the check, the change and the notify all happen
            // inside this block.
            synchronized(notifier.getCategorySession().getCategoryThreadState())
            {
               CThreadState categorySessionThreadState = notifier.getCategorySession().getCategoryThreadState();
               // Only states 2 and 3 are moved to 4; any other category state is left as it is,
               // yet done is still set below, so the check is not retried.
               if ((categorySessionThreadState.getState() == 2) ||
                  (categorySessionThreadState.getState() == 3))
               {
                  categorySessionThreadState.setState((short) 4);
                  // Wakes a single thread waiting on this state object, if there is one; with
                  // several waiters only one is woken.
                  categorySessionThreadState.notify();
               }
            } //synchronized(notifier.getCategorySession().getCategoryThreadState())
            done = true;
         } //if (allTerminated == true)
      } //if (!done)
   } //public void actionPerformed(ActionEvent e)
      
//#############################################################################
//#############################################################################
//PUBLIC METHODS #############################################################
//#############################################################################
//#############################################################################
   
//#############################################################################
//#############################################################################
//PRIVATE METHODS ############################################################
//#############################################################################
//#############################################################################
   
//#############################################################################
//#############################################################################
//GETTERS / SETTERS ##########################################################
//#############################################################################
//#############################################################################
}
