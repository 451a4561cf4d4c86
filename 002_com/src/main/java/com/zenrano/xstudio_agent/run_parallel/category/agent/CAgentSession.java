/*
 * Builds and drives one agent's part of a parallel category run. The constructor decides whether
 * this agent is the one the global session runs locally, registers it with the test database if
 * so, loads the agent's instances from a JSON reply, and creates an instance session for each one.
 * It then adds its test-case count to the category and to the agent's progress. start, pause and
 * resume change the shared agentThreadState under its monitor and pass the same call on to the
 * instance sessions, while CAgentNotifierListener polls that state to decide when the category is
 * done.
 */
package com.zenrano.xstudio_agent.run_parallel.category.agent;

import acme.RestTestDatabase;
import acme.AppContext;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.run_common.category.agent.IAgentSession;
import com.zenrano.xstudio_agent.run_common.category.agent.instance.CInstance;
import com.zenrano.xstudio_agent.run_parallel.category.CCategorySession;
import com.zenrano.xstudio_agent.run_parallel.category.agent.instance.CInstanceNotifier;
import com.zenrano.xstudio_agent.run_parallel.category.agent.instance.CInstanceSession;
import com.zenrano.xstudio_agent.run_parallel.category.agent.instance.CInstanceSessionData;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAgentSession implements IConstants, IConstantsThread, IAgentConstants, IAgentSession
{
   // -----------------------------------------------------------------------
   // data
   // -----------------------------------------------------------------------
   final private CCategorySession categorySession;
   final private CAgentSessionData agentSessionData;
   final private int campaignSessionId;
   final private int agentId;
   private long nbAgentTestcase;
   private int nbInstance;
   /**
    * True only when this agent's id equals the global session's current agent id; database
    * registration, pause and resume all depend on it.
    */
   private boolean agentActive = false;

   private Vector instanceSessionVector = null;
   private Vector instanceSessionDataVector = null;

   // instance notifier monitor an instance session
   final private CInstanceNotifier instanceNotifier;
   /**
    * Shared with the notifier listener, which synchronizes on this same object. It starts at 1 and
    * is only changed here inside synchronized blocks.
    */
   final private CThreadState agentThreadState;
   final private String description;


   // -------------------------------------------------------------------------------------
   // CAgentSession
   // -------------------------------------------------------------------------------------
   public CAgentSession(CCategorySession categorySession,
                        CAgentSessionData agentSessionData)
   {

      CTraceUtils.trace((short) 3, AppContext.logSource, true,
      "[sess fact     ]  ", "instantiating agent session...");
      
      this.categorySession = categorySession;
      this.agentSessionData = agentSessionData;
      
      // agent active only if its id is equal to the one in global session
      try
      {
         // Example: a current agent id of "12" with agent id 12 gives true. A null or non-numeric
         // id throws NumberFormatException, which is caught below and leaves agentActive false.
         agentActive =
         (agentSessionData.getAgentId() == Integer.parseInt(categorySession.getGlobalSession().getCurrentAgentId()));
      }
      catch(NumberFormatException nfe){}


      CTraceUtils.trace((short) 3, AppContext.logSource, true,
      "[sess fact     ]  ", "agent active: " + agentActive);      
        
      description = categorySession.getCategorySessionData().getCategoryName()
      + " -> " + agentSessionData.getAgentName();
      campaignSessionId = categorySession.getGlobalSession().getCampaignSessionId();
      agentId = agentSessionData.getAgentId();

               
      // Only the active agent initializes its session record, but every agent still queries its
      // instances below.
      if(agentActive) RestTestDatabase.initAgentSession(""+campaignSessionId,"" + agentId);

      nbAgentTestcase = 0;
        
      String instanceJsonString = RestTestDatabase.getAgentInstances(""+agentSessionData.getCampaignSessionId(), ""+ agentSessionData.getAgentId());
      
      // nbInstance is still 0 here, so both vectors start with capacity 0 and grow as sessions are
      // added.
      instanceSessionDataVector = new Vector(nbInstance);
      instanceSessionVector = new Vector(nbInstance);
      try
      {
         // get our json string and put it to json object
         Object obj = new JSONObject(instanceJsonString).get("list");

         if (!(obj instanceof JSONObject))
         {
            CTraceUtils.trace((short) 3, AppContext.logSource, true,
            "[sess fact     ]  ", "'list' does not exist");
       	}

        // When "list" is not a JSON object, this cast throws ClassCastException, which the generic
        // catch handles, so no instances are built.
        Object ip =  ((JSONObject)obj).get("instance");
               
       	JSONArray instanceJsonObject = CConversionUtils.jsonConvertToArrayIfNeeded(ip);

       	if (instanceJsonObject == null)
        {
       		CTraceUtils.trace((short) 3, AppContext.logSource, true,
       	    "[sess fact     ]  ", "'instance array' does not exist");
       	}   
       	else
       	{
       		
	       // nbInstance is set here, then matched to the sessions built once parsing ends. If parsing
	       // fails before this point it stays 0, so start,
	       // pause and resume touch no instances.
	       nbInstance = instanceJsonObject.length();
	             
	       // create a session for each instance
	   	   for (int i=0; i<nbInstance; i++)
	       {
	    	   JSONObject item = instanceJsonObject.getJSONObject(i);
	           // id, index and synchronization arrive as strings. A missing key throws
	           // JSONException and a non-numeric value throws NumberFormatException; either one
	           // ends the loop and keeps the sessions built so far.
	           int instanceId = Integer.parseInt(item.getString("id"));
	           int instanceIndex = Integer.parseInt(item.getString("index"));
	           short instanceSynchronization = Short.parseShort(item.getString("synchronization"));
	        	   
	           CInstance instance = new CInstance(instanceId, instanceIndex, instanceSynchronization);
	           CInstanceSessionData instanceSessionData =
	           new CInstanceSessionData(instance, agentSessionData, categorySession.getGlobalSession().getCampaignSessionId(), categorySession.getGlobalSession().isScheduled());
	           // Each instance session gets this agent session as its owner, along with the
	           // agent's active flag.
	           CInstanceSession instanceSession = new CInstanceSession(this, instanceSessionData, agentActive);
	           instanceSessionDataVector.add(instanceSessionData);
	           instanceSessionVector.add(instanceSession);
	       }
       	}
       
      }
      catch (JSONException e)
      {
    	  CTraceUtils.trace((short) 2, AppContext.logSource, true,
    	  "[sess fact     ]  ", "JSONException occured!");
      }    	 
      catch (Exception e)
      {
    	  CTraceUtils.trace((short) 2, AppContext.logSource, true,
    	  "[sess fact     ]  ", "Exception occured!");
      }
      // Resets the count to the sessions actually built. Example: three items where the second has
      // a bad index leave one session, so nbInstance becomes 1.
      nbInstance = instanceSessionVector.size();
            
      instanceNotifier = new CInstanceNotifier(this);

      categorySession.incrementCategoryTestcase(nbAgentTestcase);

      // increment agent testcase
      agentSessionData.getProgress().incrementTestcaseCount(nbAgentTestcase);
      
      // The agent's thread state starts at 1, and start moves it to 2.
      agentThreadState = new CThreadState("thread " + agentId, (short) 1);
   }
   
   // ---------------------------------------------------------------------------------
   // start
   // ---------------------------------------------------------------------------------
   @Override
   public void start()
   {
      CTraceUtils.trace((short) 3, AppContext.logSource, true,
      "[cat sess      ]  ", "starting agent " + description + "...");      
      
      // Holding the monitor through the instance loop means the listener's synchronized check on
      // this agent waits until every instance has been started.
      synchronized(agentThreadState)
      {
         agentThreadState.setState((short) 2);
         agentThreadState.notify();

         // start and initialize all instances
         //----------------------------------------------------
         int categoryId = categorySession.getCategorySessionData().getCategoryId();
         // Unlike pause and resume, this loop also runs for inactive agents, passing agentActive
         // to each instance.
         for(int i=0; i<nbInstance; i++)
         {
            // Only instances with synchronization value 3 take part. Among them, only the one with
            // index 0 creates the shared synchronization record for this category at step 1, so
            // the record is created once rather than once per instance.
            if ( (((CInstanceSession) instanceSessionVector.get(i)).getInstanceSessionData().getInstanceSynchronization()) == 3)
            {
                int synchronized_step = 1;
                int instId = ((CInstanceSession) instanceSessionVector.get(i)).getInstanceSessionData().getInstanceId();
    
                boolean isFirstSync = ((CInstanceSession)instanceSessionVector.get(i)).getInstanceSessionData().getInstanceIndex() == 0;
                if (isFirstSync)
                {
                	RestTestDatabase.initInstanceSynchronization(""+instId,""+categoryId,""+synchronized_step);
                }
            }

            ((CInstanceSession)instanceSessionVector.get(i)).start(agentActive);
         }
         // The instance notifier starts only after every instance has been started.
         instanceNotifier.start();
      }
   }

   // ---------------------------------------------------------------------------------
   // pause
   // ---------------------------------------------------------------------------------
   @Override
   public void pause()
   {
      CTraceUtils.trace((short) 3, AppContext.logSource, true,
      "[cat sess      ]  ", "pausing agent " + description + "...");      
      
      // Inactive agents ignore pause. Only state 2 moves to 3, so a repeated pause changes nothing
      // and pauses no instance twice.
      if(agentActive)
         synchronized(agentThreadState)
         {
            if(agentThreadState.getState() == 2)
            {
               agentThreadState.setState((short) 3);         
               agentThreadState.notify();

               for(int i=0;i<nbInstance;i++)
                  ((CInstanceSession)instanceSessionVector.get(i)).pause();
            }
         }
   }

   // ---------------------------------------------------------------------------------
   // resume
   // ---------------------------------------------------------------------------------
   @Override
   public void resume()
   {	
      CTraceUtils.trace((short) 3, AppContext.logSource, true,
      "[cat sess      ]  ", "resuming agent " + description + "...");

      if(agentActive)
         synchronized(agentThreadState)
         {
            // Mirrors pause: only state 3 moves back to 2, and only then are the instances
            // resumed.
            if(agentThreadState.getState() == 3)
            {
               agentThreadState.setState((short) 2);

               agentThreadState.notify();

               for(int i=0;i<nbInstance;i++)
                  ((CInstanceSession)instanceSessionVector.get(i)).resume();
            }
         }
   }

   // ---------------------------------------------------------------------------------
   // public accessor
   // ---------------------------------------------------------------------------------
   @Override public CCategorySession getCategorySession() {return categorySession;}
   @Override public CAgentSessionData getAgentSessionData() {return agentSessionData;}
   @Override public CThreadState getAgentThreadState() {return agentThreadState;}
   @Override public int getAgentId () {return agentId;}
   @Override public boolean isAgentActive() {return agentActive;}
   @Override public Vector getInstanceSessionVector() {return instanceSessionVector;}
   @Override public Vector getInstanceSessionDataVector(){return instanceSessionDataVector;}
   @Override public long getNbAgentTestcase(){return nbAgentTestcase;}
   @Override public int getNbInstance(){ return nbInstance; }
   /**
    * Adds to the running total, so a negative argument lowers it.
    */
   @Override public void incrementAgentTestcase(long nbAgentTestcase)
   {this.nbAgentTestcase += nbAgentTestcase;}
}
