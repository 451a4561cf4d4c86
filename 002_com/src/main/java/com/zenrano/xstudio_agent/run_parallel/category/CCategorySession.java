/*
 * Builds one category of a parallel campaign session and controls that category's agent sessions.
 * The constructor sums the testcases of the category's test executions and gets the agent list:
 * either a single self-service agent or the agents stored for the session. It then creates a
 * CAgentSessionData and a CAgentSession per agent, plus a CAgentNotifier over them. start, pause
 * and resume change categoryThreadState under its own lock, notify any waiters and pass the same
 * call on to every agent session. CCategoryNotifierListener reads this state, and treats state 4
 * as meaning the category has terminated.
 */
package com.zenrano.xstudio_agent.run_parallel.category;

import acme.RestTestDatabase;
import acme.AppContext;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.run_common.category.ICategorySession;
import com.zenrano.xstudio_agent.run_common.category.agent.CAgent;
import com.zenrano.xstudio_agent.run_parallel.CGlobalSession;
import com.zenrano.xstudio_agent.run_parallel.category.agent.CAgentNotifier;
import com.zenrano.xstudio_agent.run_parallel.category.agent.CAgentSession;
import com.zenrano.xstudio_agent.run_parallel.category.agent.CAgentSessionData;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCategorySession implements IConstants, IConstantsThread, IAgentConstants, ICategorySession
{
  //ATTRIBUTES
  private final CGlobalSession        globalSession;
  private final CCategorySessionData  categorySessionData;

  private final boolean       executedFromStudio;

  private final int           categoryId;
  private long                nbInstanceTestcase;//sum of the nb testcases of the test executions
  /**
   * Starts at zero and grows only through incrementCategoryTestcase.
   */
  private long                nbCategoryTestcase;
  /**
   * Number of agents; start, pause and resume also use it as the bound when walking
   * agentSessionVector.
   */
  private int                 agentSessionCount= 0;
  /**
   * agentSessionVector and agentSessionDataVector are filled in the same loop, so index i in both
   * refers to the same agent.
   */
  private final Vector        agentSessionVector;
  private final Vector        agentSessionDataVector;
  private final CAgentNotifier agentNotifier;

  /**
   * Starts at 1, goes to 2 on start, then toggles between 2 and 3 on pause and resume. Its monitor
   * guards these changes and is also taken by the listener's termination check.
   */
  private final CThreadState categoryThreadState;
  private final String        categoryName;
  /**
   * Set when this machine's agent id is among the session's agents; only then does start write the
   * running status to the database.
   */
  private boolean launchSession= false;

  //INIT DATA
  public CCategorySession(CGlobalSession globalSession, CCategorySessionData categorySessionData)
  {
    CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "[sess fact     ]  ", "instantiating category session...");

    this.globalSession= globalSession;
    this.categorySessionData= categorySessionData;

    executedFromStudio= globalSession.isExecutedFromStudio();
    categoryName= categorySessionData.getCategoryName();
    categoryId= categorySessionData.getCategoryId();

    //retrieve the number of testcases for the instance session
    nbInstanceTestcase= 0;
    // Each test execution adds its testcase count to nbInstanceTestcase.
    Vector testExecutionVector= categorySessionData.getTestExecutionVector();
    CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "[sess fact     ]  ", "category nb tests    : "+testExecutionVector.size());
    for (int i= 0; i < testExecutionVector.size(); i++)
      nbInstanceTestcase+= ((CTestExecution)testExecutionVector.get(i)).getNbTestcases();
    CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "[sess fact     ]  ", "category nb testcases: "+nbInstanceTestcase);

    nbCategoryTestcase= 0;

    //retrieve the agent list for the current session
    JSONArray jsonAgentArray= new JSONArray();
    if (globalSession.isSelfService())
    {
      // Self-service runs use one agent built from the AppContext id and name, so the agent count
      // is 1.
      jsonAgentArray= new JSONArray("["+
                                      "{\"id\": \""+AppContext.selfServiceAgentId+"\", \"name\": \""+AppContext.selfServiceAgentName+"\"}"+
                                    "]");
      agentSessionCount= jsonAgentArray.length();
    }
    else
    {
      String test= "";
      // From the studio, all agents of the session are read. A standalone agent reads the
      // session's agents by passing its own id.
      if (executedFromStudio)
        test= RestTestDatabase.getSessionAgents(""+categorySessionData.getCampaignSessionId());
      else
        test= RestTestDatabase.getSessionAgentsForAgent(""+categorySessionData.getCampaignSessionId(), globalSession.getCurrentAgentId());
      // The agent count comes from the ids under 'object'. The agent array itself is parsed only
      // when that count is positive.
      agentSessionCount= CConversionUtils.jsonIdListToIntegerVector(test, "object").size();

      if (agentSessionCount > 0)//use agent(s) from the database
      {
        try
        {
          JSONObject jsonObjectAgent= new JSONObject(test);
          Object jsonListAgentObject= jsonObjectAgent.get("list");
          JSONObject jsonListAgentObj= (JSONObject) jsonListAgentObject;
          Object jsonObjectObject= jsonListAgentObj.get("object");
          jsonAgentArray= CConversionUtils.jsonConvertToArrayIfNeeded(jsonObjectObject);
        }
        catch (JSONException e)
        {
          CTraceUtils.trace((short)2, AppContext.TRACE_SOURCE, true, "[sess fact     ]  ", "JSONException occured!");
        }
        catch (Exception e)
        {
          CTraceUtils.trace((short)2, AppContext.TRACE_SOURCE, true, "[sess fact     ]  ", "Exception occured!");
        }
      }
    }

    //create the agents
    agentSessionDataVector= new Vector(agentSessionCount);
    agentSessionVector= new Vector(agentSessionCount);
    for (int i= 0; i < agentSessionCount; i++)
    {
      JSONObject jsonObjectNestedAgent= jsonAgentArray.getJSONObject(i);
      // Agent ids arrive as strings and are parsed to int here.
      int agentId= Integer.parseInt(jsonObjectNestedAgent.getString("id"));
      String agentName= jsonObjectNestedAgent.getString("name");
      
      CAgent agent= new CAgent(agentId, agentName);

      //get a session for each agent
      CAgentSessionData aSessionData= new CAgentSessionData(agent, categorySessionData, globalSession.getCampaignSessionId(), globalSession.isScheduled());
      CAgentSession aSession= new CAgentSession(this, aSessionData); 

      agentSessionDataVector.add(aSessionData);
      agentSessionVector.add(aSession);

      //launch the session if this agent is part of it
      try
      {
        int agentIdInt;
        // The id looked for is the self-service id when run from the studio, and the current agent
        // id otherwise. An id that does not parse is ignored and leaves launchSession unchanged.
        if (executedFromStudio)
          agentIdInt= Integer.parseInt(AppContext.selfServiceAgentId);
        else
          agentIdInt= Integer.parseInt(""+globalSession.getCurrentAgentId());
        if (agentIdInt == agentId)
          launchSession= true;
      }
      catch (NumberFormatException e){}
    }

    //now that the sessions for agents have been created, create their notifier
    agentNotifier= new CAgentNotifier(this);

    //update the nb of category testcases
    globalSession.incrementCategoryTestcase(nbCategoryTestcase);

    //also update the category progress with the nb of testcases
    categorySessionData.getProgress().updateNbTestcases(nbCategoryTestcase);

    // Created last, in state 1, after the category total held at that moment has been passed to
    // the global session and to the progress.
    categoryThreadState= new CThreadState("thread "+categoryName, (short)1);
  }

  @Override
  public void start()
  {
    CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "[cat sess      ]  ", "starting category "+categoryName+"...");
    // The state change, the agent session starts, the database status write and the notifier start
    // all run while holding categoryThreadState. So a pause or resume waits until start has
    // finished.
    synchronized(categoryThreadState)
    {
      categoryThreadState.setState((short)2);
      categoryThreadState.notify();

      for (int j= 0; j < agentSessionCount; j++)
        ((CAgentSession)agentSessionVector.get(j)).start();//start an agent session

      //now that the agent sessions have been launched
      if (launchSession)
      {
        CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "[cat sess      ]  ", "starting the session for real: "+globalSession.getCampaignSessionId());

        // Status '2' is written only for sessions that are not self-service.
        // CCategoryNotifierListener reads '2' as running, or as a resume after a pause.
        if (globalSession.isSelfService() == false)
          RestTestDatabase.setSessionStatus(""+globalSession.getCampaignSessionId(), "2");
      }

      agentNotifier.start();//start the agent notifier
    }
  }
  
  @Override
  public void pause()
  {
    CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "[cat sess      ]  ", "pausing category "+categoryName+"...");
    synchronized(categoryThreadState)
    {
      // Only a running category (state 2) is paused, so repeated pause calls do nothing.
      if (categoryThreadState.getState() == 2)
      {
        categoryThreadState.setState((short)3);
        categoryThreadState.notify();
  
        for (int j= 0; j < agentSessionCount; j++)
          ((CAgentSession)agentSessionVector.get(j)).pause();
      }
    }
  }
  
  @Override
  public void resume()
  {
    CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "[cat sess      ]  ", "resuming category "+categoryName+"...");
    synchronized(categoryThreadState)
    {
      // Only a paused category (state 3) is resumed, so a resume without an earlier pause does
      // nothing.
      if (categoryThreadState.getState() == 3)
      {
        categoryThreadState.setState((short)2);
        categoryThreadState.notify();
  
        for (int j= 0; j < agentSessionCount; j++)
          ((CAgentSession)agentSessionVector.get(j)).resume();
      }
    }
  }

  //*****************************GETTER/SETTER***********************
  @Override
  public CGlobalSession getGlobalSession()
  {
    return globalSession;
  }

  @Override
  public CCategorySessionData getCategorySessionData()
  {
    return categorySessionData;
  }

  @Override
  public CThreadState getCategoryThreadState()
  {
    return categoryThreadState;
  }

  @Override
  public int getCategoryId()
  {
    return categoryId;
  }

  @Override
  public Vector getCategoryIdVector()
  {
    // Always returns null; a category session carries a single categoryId instead.
    return null;
  }

  @Override
  public long getNbInstanceTestcase()
  {
    return nbInstanceTestcase;
  }

  @Override
  public long getNbCategoryTestcase()
  {
    return nbCategoryTestcase;
  }

  @Override
  public Vector getAgentSessionVector()
  {
    return agentSessionVector;
  }

  @Override
  public Vector getAgentSessionDataVector()
  {
    return agentSessionDataVector;
  }

  @Override
  public void incrementCategoryTestcase(long nbAgentTestcase)
  {
    // Adds the given count to nbCategoryTestcase, which getNbCategoryTestcase then returns.
    nbCategoryTestcase+= nbAgentTestcase;
  }
}//end class
