/*
 * Holds one agent's identity and result counters in a parallel category run and keeps the parent
 * category's totals in step. Every increment updates the agent's own counter, recomputes its
 * percentages with updatePercentages, then passes the same amount to the category session data.
 * Failures, indefinite results and successes also advance the category's progress, while
 * not-executed and not-executable counts do not.
 */
package com.zenrano.xstudio_agent.run_parallel.category.agent;

import acme.AppContext;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstantsLogSettings;
import com.zenrano.xstudio_agent.run_common.CSessionData;
import com.zenrano.xstudio_agent.run_common.category.agent.CAgent;
import com.zenrano.xstudio_agent.run_common.category.agent.IAgentSessionData;
import com.zenrano.xstudio_agent.run_parallel.category.CCategorySessionData;

// --------------------------------------------------------
// class agent session data
// --------------------------------------------------------
public class CAgentSessionData extends CSessionData implements IConstantsResults,
                                                               IAgentConstantsLogSettings,
                                                               IAgentSessionData

{
   private final String agentName;
   private final int agentId;
   private final int campaignSessionId;

   // ------------------------------------------------------------------------------------------
   // CAgentSessionData
   // ------------------------------------------------------------------------------------------
   public CAgentSessionData(CAgent agent,
                            CCategorySessionData categorySessionData, // <--- Session Data category
                            int campaignSessionId,
                            boolean doCapture)
   {
      // Every cast of parentSessionData below requires it to hold a CCategorySessionData at run
      // time.
      super(categorySessionData);

      CTraceUtils.trace((short) 3, AppContext.logSource, true,
      "[cat sess data ]  ", ">>> Instanciating an agent session data for agent " + agent.getAgentName() + "...");          

      //agent
      this.agentName = agent.getAgentName();
      this.agentId = agent.getAgentId();
      // The campaign session id is kept as passed; CAgentSession uses it when asking the test
      // database for this agent's instances.
      this.campaignSessionId= campaignSessionId;
   }

   // ---------------------------------------------------------------
   // increment failure
   // ---------------------------------------------------------------
   @Override
   public void incrementFailure(int nb)
   {
      // The own counter is raised before updatePercentages so the percentages use the new value.
      // Example: nb = 2 adds 2 to the agent's failures, recomputes the agent's percentages, then
      // adds 2 to the category's failures and 2 to its progress.
      this.resultFailure.increment(nb);

      updatePercentages();

      ((CCategorySessionData)parentSessionData).incrementFailure(nb);
      ((CCategorySessionData)parentSessionData).incrementProgress(nb);
   }

   // ---------------------------------------------------------------
   // increment not executed
   // ---------------------------------------------------------------
   @Override
   public void incrementNotExecuted(long nb)
   {
      // Forwarded to the category without advancing its progress, unlike failure, indefinite and
      // success.
      resultNotExecuted.increment(nb);
      updatePercentages();

      ((CCategorySessionData)parentSessionData).incrementNotExecuted(nb);
   }

   // ---------------------------------------------------------------
   // increment not executable
   // ---------------------------------------------------------------
   @Override
   public void incrementNotExecutable(long nb)
   {
      // Same path as not executed: the category counter grows, but its progress does not.
      resultNotExecutable.increment(nb);
      updatePercentages();

      ((CCategorySessionData)parentSessionData).incrementNotExecutable(nb);
   }
   
   // ---------------------------------------------------------------
   // INDEFINITE
   // ---------------------------------------------------------------
   @Override
   public void incrementIndefinite(int nb)
   {

      // Indefinite results count as processed, so they take the same path as failures and also
      // advance the category's progress.
      resultIndefinite.increment(nb);
      updatePercentages();

      ((CCategorySessionData)parentSessionData).incrementIndefinite(nb);
      ((CCategorySessionData)parentSessionData).incrementProgress(nb);
   }   

   // no-op
   @Override
   public void decrementNotExecuted(long nb)
   {
   }

   // ---------------------------------------------------------------
   // increment success
   // ---------------------------------------------------------------
   @Override
   public void incrementSuccess(int nb)
   {
      // Order is the agent's counter, then the agent's percentages, then the category's success
      // count and progress.
      this.resultSuccess.increment(nb);

      updatePercentages();

      ((CCategorySessionData)parentSessionData).incrementSuccess(nb);
      ((CCategorySessionData)parentSessionData).incrementProgress(nb);
   }

   // ---------------------------------------------------------------------------
   // public accessor
   // ---------------------------------------------------------------------------
   @Override public String getAgentName () {return agentName;}
   /**
    * Copied from the CAgent at construction; CAgentSession compares it with the global session's
    * current agent id to decide whether the agent is active.
    */
   @Override public int getAgentId () {return agentId;}
   @Override public CCategorySessionData getCategorySessionData () {return (CCategorySessionData)parentSessionData;}
   @Override public int getCampaignSessionId (){return campaignSessionId;}
}
