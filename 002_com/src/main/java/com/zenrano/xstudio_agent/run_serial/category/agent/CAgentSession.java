/*
 * Builds and drives the run of one agent within a category session. The constructor decides
 * whether the agent is active by comparing its id with the global session's current agent id. It
 * then fetches the agent's instance list from RestTestDatabase as JSON and builds one instance
 * session, with its data, for each entry, keeping them in two parallel vectors. start, pause and
 * resume change the shared agentThreadState under its lock and pass the call on to every built
 * instance session; pause and resume act only for an active agent, and only from state 2 or 3
 * respectively. CAgentNotifierListener reads the same thread state under the same lock to decide
 * when the category is finished.
 */
package com.zenrano.xstudio_agent.run_serial.category.agent;

import acme.AppContext;
import acme.RestTestDatabase;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.run_common.category.agent.IAgentSession;
import com.zenrano.xstudio_agent.run_common.category.agent.instance.CInstance;
import com.zenrano.xstudio_agent.run_serial.category.CCategorySession;
import com.zenrano.xstudio_agent.run_serial.category.agent.instance.CInstanceNotifier;
import com.zenrano.xstudio_agent.run_serial.category.agent.instance.CInstanceSession;
import com.zenrano.xstudio_agent.run_serial.category.agent.instance.CInstanceSessionData;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//=============================================================================
public class CAgentSession implements 
//=============================================================================
      IConstants, IConstantsThread,
      IAgentConstants, IAgentSession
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
   private final CCategorySession categorySession;
   /**
    * Supplies the agent id, name and campaign session id used during construction, and receives
    * this agent's test case total through its progress.
    */
   private final CAgentSessionData agentSessionData;
   /**
    * agentId is copied from agentSessionData, while campaignSessionId comes from the global
    * session.
    */
   private final int campaignSessionId, agentId;
   /**
    * Created after the instance vectors are filled, and started last in start(), after every
    * instance session.
    */
   private final CInstanceNotifier instanceNotifier;

   /**
    * Begins at state 1; start sets 2, pause moves 2 to 3, and resume moves 3 back to 2. In this
    * class every change is made while holding this object's monitor and is followed by notify.
    */
   private final CThreadState agentThreadState;
   /**
    * Used only in trace messages.
    */
   private final String agentLabel;
   
   //INJECTED ATTRIBUTES ======================================================
   
   //==========================================================================
   //VARIABLE ATTRIBUTES ======================================================
   //==========================================================================
   private boolean agentActive = false;
   /**
    * Reset to 0 in the constructor and changed afterwards only through incrementAgentTestcase; the
    * value it holds when the constructor ends is added once to the category count and to the
    * progress total.
    */
   private long nbAgentTestcase;
   
   /**
    * Set from the number of instance sessions actually built, and start, pause and resume loop over
    * instanceSessionVector up to this count. It stays 0 when the fetch or parse fails before the
    * array is read.
    */
   private int nbInstance;
   /**
    * Parallel vectors: entry i of each belongs to the same instance, because both adds happen
    * together and only after both objects are built. Both stay empty when the fetch or parse fails
    * before the loop.
    */
   private Vector instanceSessionVector = null, instanceSessionDataVector = null;
   
//#############################################################################
//#############################################################################
//CONSTRUCTORS ###############################################################
//#############################################################################
//#############################################################################
   
   //===========================================================================
   public CAgentSession
   (
         CCategorySession categorySession,
         CAgentSessionData agentSessionData
   )
   //===========================================================================
   {
      JSONObject json;
      Object obj;
      JSONArray jsonArray;
      int materialIdTmp, materialIndexTmp;
      short synchronizationModeTmp;
      CInstance materialTmp;
      String jsonString;
      int instanceSessionId;

      CTraceUtils.trace((short) 3, AppContext.logTag, true, "[sess fact     ]  ", "instantiating agent session...");
      this.categorySession = categorySession;
      this.agentSessionData = agentSessionData;
      // A current agent id that is null or not a number makes parseInt throw
      // NumberFormatException, which marks the agent inactive instead of failing construction.
      try {agentActive = (agentSessionData.getAgentId() == Integer.parseInt(categorySession.getGlobalSession().getCurrentAgentId()));}
      catch(NumberFormatException e) {agentActive = false;}
      
      CTraceUtils.trace((short) 3, AppContext.logTag, true, "[sess fact     ]  ", "agent active: " + agentActive);
      agentLabel = "[all categories] -> " + agentSessionData.getAgentName();
      campaignSessionId = categorySession.getGlobalSession().getCampaignSessionId();
      agentId = agentSessionData.getAgentId();
      if (agentActive)
      {
         // Only an active agent is reported to the database; inactive sessions are still built
         // below, together with their instance sessions.
         RestTestDatabase.markAgentActive("" + campaignSessionId, "" + agentId);
      }
      nbAgentTestcase = 0;
      // The returned text is parsed below; text that is not valid JSON makes parsing throw, and
      // the handlers below catch it, leaving both vectors empty.
      jsonString = RestTestDatabase.fetchAgentInstances("" + agentSessionData.getCampaignSessionId(), "" + agentSessionData.getAgentId());
      // nbInstance is still 0 at this point, so both vectors start with zero capacity and grow as
      // entries are added.
      instanceSessionDataVector = new Vector(nbInstance);
      instanceSessionVector = new Vector(nbInstance);
      try
      {
         json = new JSONObject(jsonString);
         // A missing 'list' key makes get throw JSONException right here; the trace inside covers
         // only a 'list' of another type.
         if (!((obj=json.get("list")) instanceof JSONObject))
         {
            CTraceUtils.trace((short) 3, AppContext.logTag, true, "[sess fact     ]  ", "'list' does not exist");
         }
         // a 'list' that is no object makes this cast fail, which is traced below
         json = (JSONObject)obj;
         // 'instance' is read with get as well, so a missing key also throws JSONException; a null
         // result leaves the session with no instances.
         jsonArray = CConversionUtils.jsonConvertToArrayIfNeeded(json.get("instance"));
         if (jsonArray == null)
         {
            CTraceUtils.trace((short) 3, AppContext.logTag, true, "[sess fact     ]  ", "'instance array' does not exist");
         }
         else
         {
            // Set to the array length only for the loop; it is recomputed from the vector after
            // the try block.
            nbInstance = jsonArray.length();
            for (int i = 0; i < nbInstance; i++)
            {
               json = jsonArray.getJSONObject(i);
               // Each entry's id, index and synchronization are parsed from strings; a non-numeric
               // value throws NumberFormatException, which the generic handler catches, ending the
               // loop. Example: with three entries and a bad 'index' in the second, only the first
               // is kept and nbInstance ends at 1.
               instanceSessionId = Integer.parseInt(json.getString("id"));  
               materialIdTmp = Integer.parseInt(json.getString("index"));  
               synchronizationModeTmp = Short.parseShort(json.getString("synchronization"));;  
               materialTmp = new CInstance(instanceSessionId, materialIdTmp, synchronizationModeTmp);
               // Each instance's data carries the global session's campaign session id and
               // scheduled flag.
               CInstanceSessionData instanceSessionData = new CInstanceSessionData(materialTmp, agentSessionData, categorySession.getGlobalSession().getCampaignSessionId(), categorySession.getGlobalSession().isScheduled());
               // The instance session receives this agent session and the active flag decided
               // above.
               CInstanceSession instanceSession = new CInstanceSession(this, instanceSessionData, agentActive);
               instanceSessionDataVector.add(instanceSessionData);
               instanceSessionVector.add(instanceSession);
            }
         }
      }
      catch (JSONException e)
      {
          // Both handlers only trace; construction continues with whatever instances were built
          // before the failure.
          CTraceUtils.trace((short) 2, AppContext.logTag, true, "[sess fact     ]  ", "JSONException occured!");
      }
      catch (Exception e)
      {
          CTraceUtils.trace((short) 2, AppContext.logTag, true, "[sess fact     ]  ", "Exception occured!");
      }
      nbInstance = instanceSessionVector.size();
      instanceNotifier = new CInstanceNotifier(this);
      // Test cases are passed to the category count and the progress total once, here; later
      // incrementAgentTestcase calls update neither.
      categorySession.incrementCategoryTestcase(nbAgentTestcase);
      agentSessionData.getProgress().addTotal(nbAgentTestcase);
      agentThreadState = new CThreadState("thread " + agentId, (short) 1);      
   }

//#############################################################################
//#############################################################################
//OVERRIDED I[METHODS ########################################################
//#############################################################################
//#############################################################################
   //===========================================================================
   @Override
   public void start()
   //===========================================================================
   {
      CTraceUtils.trace((short) 3, AppContext.logTag, true, "[cat sess      ]  ", "starting agent " + agentLabel + "...");
      // The whole start sequence runs under the agent state lock, so pause, resume and the
      // listener's state read wait until every instance session and the notifier have been
      // started.
      synchronized(agentThreadState)
      {
         agentThreadState.setState((short) 2);
         agentThreadState.notify();
      
         for (int i = 0; i < nbInstance; i++)
         {
            // An instance in synchronization mode 3 whose index is 0 has its database row updated
            // with the values "0" and "1" before it starts; other instances start without a
            // database call.
            if (((CInstanceSession)instanceSessionVector.get(i)).getInstanceSessionData().getInstanceSynchronization() == 3)
            {
               int instanceId = ((CInstanceSession)instanceSessionVector.get(i)).getInstanceSessionData().getInstanceId();
               if (((CInstanceSession)instanceSessionVector.get(i)).getInstanceSessionData().getInstanceIndex() == 0)
               {
                  RestTestDatabase.updateInstanceSynchronization(
                        "" + instanceId,
                        "0",
                        "1");
               }
            }
            ((CInstanceSession)instanceSessionVector.get(i)).start(agentActive);
         }
         instanceNotifier.start();
      }
   }
   
   //===========================================================================
   @Override
   public void pause()
   //===========================================================================
   {
      CTraceUtils.trace((short) 3, AppContext.logTag, true, "[cat sess      ]  ", "pausing agent " + agentLabel + "...");
      // Inactive agents ignore pause completely; their state stays where start left it.
      if (agentActive)
      {
         synchronized(agentThreadState)
         {
            // Only state 2 is paused, so a repeated pause, or a pause before start, changes
            // nothing and does not reach the instance sessions.
            if (agentThreadState.getState() == 2)
            {
               agentThreadState.setState((short) 3);
               agentThreadState.notify();

               for (int i = 0; i < nbInstance; i++)
               {
                  ((CInstanceSession)instanceSessionVector.get(i)).pause();
               }
            }
         }
      }
   }

   //===========================================================================
   @Override
   public void resume()
   //===========================================================================
   {
      CTraceUtils.trace((short) 3, AppContext.logTag, true, "[cat sess      ]  ", "resuming agent " + agentLabel + "...");
      if (agentActive)
      {
         synchronized(agentThreadState)
         {
            // The mirror of pause: only state 3 moves back to 2, so a resume without an earlier
            // pause does nothing.
            if (agentThreadState.getState() == 3)
            {
               agentThreadState.setState((short) 2);
               agentThreadState.notify();

               for (int i = 0; i < nbInstance; i++)
               {
                  ((CInstanceSession)instanceSessionVector.get(i)).resume();
               }
            }
         }
      }
   }
      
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
   //===========================================================================
   @Override
   public CCategorySession getCategorySession()
   //===========================================================================
   {
      return categorySession;
   }

   
   //===========================================================================
   @Override
   public CAgentSessionData getAgentSessionData()
   //===========================================================================
   {
      return agentSessionData;
   }
   
   //===========================================================================
   @Override
   public CThreadState getAgentThreadState()
   //===========================================================================
   {
      return agentThreadState;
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
   public boolean isAgentActive()
   //===========================================================================
   {
      return agentActive;
   }

   //===========================================================================
   @Override
   public Vector getInstanceSessionVector()
   //===========================================================================
   {
      // Returns the field itself, so callers share the very vector that the start, pause and
      // resume loops read; those loops still stop at nbInstance.
      return instanceSessionVector;
   }

   //===========================================================================
   @Override
   public Vector getInstanceSessionDataVector()
   //===========================================================================
   {
      return instanceSessionDataVector;
   }

   //===========================================================================
   @Override
   public long getNbAgentTestcase()
   //===========================================================================
   {
      return nbAgentTestcase;
   }
   
   //===========================================================================
   @Override
   public int getNbInstance()
   //===========================================================================
   {
      return nbInstance;
   }
   
   //===========================================================================
   @Override
   public void incrementAgentTestcase(long incrementation)
   //===========================================================================
   {
      // Only this session's own count changes; nothing is passed on to the category or to the
      // progress.
      nbAgentTestcase = nbAgentTestcase + incrementation;
   }
   
}
