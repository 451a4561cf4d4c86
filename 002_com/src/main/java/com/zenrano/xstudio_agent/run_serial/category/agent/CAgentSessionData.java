/*
 * Holds one agent's name, id and campaign session id, together with its result counts inside a
 * category session's results. Each increment adds the amount to this session's counter inherited
 * from CSessionData and recalculates its percentages. It then passes the same amount to the parent
 * category session data, so the totals roll up as each result arrives. Failure, indefinite and
 * success results also advance the parent's progress, while not-executed and not-executable
 * results do not.
 */
package com.zenrano.xstudio_agent.run_serial.category.agent;

import acme.AppContext;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstantsLogSettings;
import com.zenrano.xstudio_agent.run_common.CSessionData;
import com.zenrano.xstudio_agent.run_common.category.agent.CAgent;
import com.zenrano.xstudio_agent.run_common.category.agent.IAgentSessionData;
import com.zenrano.xstudio_agent.run_serial.category.CCategorySessionData;

//=============================================================================
public class CAgentSessionData extends CSessionData implements
//=============================================================================
   IConstantsResults, IAgentConstantsLogSettings, IAgentSessionData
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
   private final String agentName;
   /**
    * Copied from the CAgent at construction; CAgentSession compares it with the global session's
    * current agent id to decide whether the agent is active.
    */
   private final int agentId;
   /**
    * Taken from the caller rather than from the agent; CAgentSession uses it to fetch this agent's
    * instances.
    */
   private final int campaignSessionId;

   //INJECTED ATTRIBUTES ======================================================

   //==========================================================================
   //VARIABLE ATTRIBUTES ======================================================
   //==========================================================================
   
//#############################################################################
//#############################################################################
//CONSTRUCTORS ###############################################################
//#############################################################################
//#############################################################################
   
   //===========================================================================
   public CAgentSessionData
   (
         CAgent agent,
         CCategorySessionData categorySessionData,
         int campaignSessionId,
         boolean isParentSessionScheduled
   )
   //===========================================================================
   {
      // categorySessionData goes to CSessionData; the casts below require the inherited
      // parentSessionData to be a CCategorySessionData, or they throw ClassCastException.
      super(categorySessionData);
      
      // The agent's name is read here before any field is assigned, so a null agent fails at this
      // call.
      CTraceUtils.trace
      (
            (short) 3,
            AppContext.logTag, 
            true, 
            "[cat sess data ]  ", 
            ">>> Instanciating an agent session data for agent " + agent.getAgentName() + "..."
      );
      // Name and id are copied once as a String and an int, so later changes to the CAgent do not
      // reach this object.
      agentName = agent.getAgentName();
      agentId = agent.getAgentId();
      this.campaignSessionId = campaignSessionId;
   }

   
//#############################################################################
//#############################################################################
//OVERRIDED I[METHODS ########################################################
//#############################################################################
//#############################################################################
   
//#############################################################################
//#############################################################################
//PUBLIC METHODS #############################################################
//#############################################################################
//#############################################################################

   //===========================================================================
   @Override
   public void decrementNotExecuted
   //===========================================================================
   (
         long amount
   )
   {
   }

   //===========================================================================
   @Override
   public void incrementFailure
   //===========================================================================
   (
         int amount
   )
   {
      // Order: this session's counter, then its percentages, then the parent's failure count and
      // the parent's progress, both raised by the same amount. Example: incrementFailure(2) adds 2
      // to this agent's failures and 2 to both the category's failures and its progress.
      resultFailure.increment(amount);
      updatePercentages();
      ((CCategorySessionData)parentSessionData).incrementFailure(amount);            
      ((CCategorySessionData)parentSessionData).incrementProgress(amount);
   }

   //===========================================================================
   @Override
   public void incrementNotExecuted
   //===========================================================================
   (
         long amount
   )
   {
      // Not-executed results update this counter and the parent's not-executed count only; unlike
      // failure, indefinite and success, the parent's progress is left unchanged.
      resultNotExecuted.increment(amount);
      updatePercentages();
      ((CCategorySessionData)parentSessionData).incrementNotExecuted(amount);
   }
   
   //===========================================================================
   @Override
   public void incrementNotExecutable
   //===========================================================================
   (
         long amount
   )
   {
      // Handled like not-executed: the parent's count grows but its progress does not.
      resultNotExecutable.increment(amount);
      updatePercentages();
      ((CCategorySessionData)parentSessionData).incrementNotExecutable(amount);
   }
   
   //===========================================================================
   @Override
   public void incrementIndefinite
   //===========================================================================
   (
         int amount
   )
   {
      // Takes an int, while the not-executed and not-executable forms take a long; the amount goes
      // to the parent's count and progress just as it does for failures.
      resultIndefinite.increment(amount);
      updatePercentages();
      ((CCategorySessionData)parentSessionData).incrementIndefinite(amount);   
      ((CCategorySessionData)parentSessionData).incrementProgress(amount);
   }
   
   //===========================================================================
   @Override
   public void incrementSuccess
   //===========================================================================
   (
         int amount
   )
   {
      // Example: incrementSuccess(3) followed by incrementNotExecuted(3) raises the parent's
      // success and not-executed counts by 3 each, but its progress by only 3.
      resultSuccess.increment(amount);
      updatePercentages();
      ((CCategorySessionData)parentSessionData).incrementSuccess(amount);            
      ((CCategorySessionData)parentSessionData).incrementProgress(amount);
   }
   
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
   //===========================================================================
   @Override
   public String getAgentName()
   //===========================================================================
   {
      return agentName;
   }
   
   //===========================================================================
   @Override
   public int getAgentId()
   //===========================================================================
   {
      return agentId;
   }

   //===========================================================================
   @Override
   public CCategorySessionData getCategorySessionData()
   //===========================================================================
   {
      // Casts the inherited parent on every call, so a parent of any other type throws
      // ClassCastException here.
      return (CCategorySessionData)parentSessionData;
   }

   //===========================================================================
   @Override
   public int getCampaignSessionId()
   //===========================================================================
   {
      // This is the value given to the constructor; CAgentSession reads it when fetching the
      // agent's instances.
      return campaignSessionId;
   }
}
