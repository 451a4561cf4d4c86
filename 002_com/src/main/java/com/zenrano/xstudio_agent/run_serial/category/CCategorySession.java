/*
 * Builds and controls the single category session of a serial run, which stands for all categories
 * at once. The constructor sums the testcases of the category data's test executions and gets the
 * session's agents: a one-entry list built from AppContext for self-service, otherwise a list from
 * RestTestDatabase. It then creates one CAgentSessionData and CAgentSession pair per agent and
 * notes whether the current agent is among them. start, pause and resume move categoryThreadState
 * between states 2 and 3 under its lock and pass the same call to every agent session; start also
 * launches the CAgentNotifier. CCategoryNotifierListener reads the thread state and agent sessions
 * through the getters.
 */
package com.zenrano.xstudio_agent.run_serial.category;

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
import com.zenrano.xstudio_agent.run_serial.CGlobalSession;
import com.zenrano.xstudio_agent.run_serial.category.agent.CAgentNotifier;
import com.zenrano.xstudio_agent.run_serial.category.agent.CAgentSession;
import com.zenrano.xstudio_agent.run_serial.category.agent.CAgentSessionData;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCategorySession
    implements IConstants, IConstantsThread, IAgentConstants, ICategorySession
{
    private final CGlobalSession globalSession;

    private final CCategorySessionData categorySessionData;

    private final boolean executedFromStudio;

    private final String categoryName;
    private final Vector categoryIdVector;
    private final Vector categoryNameVector;
    /**
     * nbInstanceTestcase is fixed at construction as the sum over the test executions.
     * nbCategoryTestcase starts at 0 and grows only through incrementCategoryTestcase.
     */
    private long nbInstanceTestcase;
    private long nbCategoryTestcase;

    private int agentCount = 0;
    private final Vector agentSessionVector;
    private final Vector agentSessionDataVector;

    private final CAgentNotifier agentNotifier;

    private final CThreadState categoryThreadState;

    /**
     * True when one listed agent id equals AppContext.agentId; start uses it to decide whether the
     * campaign status is written.
     */
    private boolean hasCurrentAgent = false;

    //  CCategorySession
    //
    public CCategorySession( CGlobalSession globalSession, CCategorySessionData categorySessionData )
    {
        CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "[sess fact     ]  ", "instantiating category session..." );

        this.globalSession = globalSession;
        this.categorySessionData = categorySessionData;
        executedFromStudio = globalSession.isExecutedFromStudio();

        // A fixed label used in traces and in the thread state name, because this session covers
        // every category; getCategoryId returns -1 to match.
        categoryName = "[all categories]";
        categoryIdVector = categorySessionData.getCategoryIdVector();
        categoryNameVector = categorySessionData.getCategoryNameVector();

        // compute category number of testcases
        nbInstanceTestcase = 0;
        Vector testExecutionVector = categorySessionData.getTestExecutionVector();
        CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "[sess fact     ]  ", "category nb tests    : " + testExecutionVector.size() );

        // Example: two executions reporting 3 and 5 testcases give nbInstanceTestcase = 8.
        for ( int i = 0; i < testExecutionVector.size(); i++ )
        {
            CTestExecution testExecution = (CTestExecution)testExecutionVector.elementAt( i );
            nbInstanceTestcase += testExecution.getNbTestcases();
        }
        CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "[sess fact     ]  ", "category nb testcases: " + nbInstanceTestcase );
        
        // no testcase counted yet for the category
        nbCategoryTestcase = 0;

        // a) get the list of the session agents
        String jsonSessionAgents = "";
        JSONArray  jsonAgents = new JSONArray();
        if ( globalSession.isSelfService() == true ) 
        {
            // Self-service runs only on this agent, so a one-element JSON array is built from its
            // id and name, and agentCount is 1.
            jsonSessionAgents = "[{\"id\": \""+AppContext.agentId+"\", \"name\": \""+AppContext.agentName+"\"}]";
            jsonAgents = new JSONArray( jsonSessionAgents );
            agentCount = jsonAgents.length();
        } 
        else 
        {
            if ( executedFromStudio == true )
            {
                // From the studio every session agent is requested, while an agent process asks
                // with its own id through getSessionAgentsForAgent.
                jsonSessionAgents = RestTestDatabase.getSessionAgents( categorySessionData.getCampaignSessionId() + "" ); 
            }
            else 
            {
                jsonSessionAgents = RestTestDatabase.getSessionAgentsForAgent( categorySessionData.getCampaignSessionId()  + "", globalSession.getCurrentAgentId() );
            }
            System.out.println( "- - - - jsonSessionAgents = " + jsonSessionAgents );
            
            // agentCount comes from this id list, while the agent objects come from a second parse
            // of the same text under "list" then "object". The loop below indexes jsonAgents up to
            // agentCount, so both parses must describe the same entries.
            Vector v = CConversionUtils.jsonIdListToIntegerVector( jsonSessionAgents, "object" );  // connected agents (which can be part of the running session), incl. the current one (be aware about that)
            agentCount = v.size();
            // With no agents, jsonAgents stays the empty array and no agent sessions are created.
            if ( agentCount > 0 ) 
            {
                try 
                {
                    JSONObject jsonRoot = new JSONObject( jsonSessionAgents );
                    JSONObject jsonListOfAgents = (JSONObject)jsonRoot.get( "list" );
                    Object oAgents = jsonListOfAgents.get( "object" );
                    jsonAgents = CConversionUtils.jsonConvertToArrayIfNeeded( oAgents );
                }
                catch ( JSONException e )
                {
                    CTraceUtils.trace( (short) 2, AppContext.traceSource, true, "[sess fact     ]  ", "JSONException occured!" );
                }
                catch ( Exception e )
                {
                    CTraceUtils.trace( (short) 2, AppContext.traceSource, true, "[sess fact     ]  ", "Exception occured!" );
                }  
            }
        }
        
        // b) initialize vectors of agents session and data 
        agentSessionDataVector = new Vector( agentCount );
        agentSessionVector = new Vector( agentCount );
        // The data and session vectors are filled in step, so index i refers to the same agent in
        // both.
        for ( int i = 0; i < agentCount; i++ )
        {
            JSONObject jsonAgent = jsonAgents.getJSONObject( i );
            int id = Integer.parseInt( jsonAgent.getString( "id" ) );
            String name = jsonAgent.getString( "name" );
            CAgent agent = new CAgent( id, name );
            
            CAgentSessionData agentSessionData = new CAgentSessionData( agent, categorySessionData, globalSession.getCampaignSessionId(), globalSession.isScheduled() );
            CAgentSession agentSession = new CAgentSession( this, agentSessionData );

            agentSessionDataVector.add( agentSessionData );
            agentSessionVector.add( agentSession );

            try 
            { 
                // A non-numeric AppContext.agentId throws NumberFormatException, which is
                // swallowed and leaves hasCurrentAgent unchanged.
                int agentID = -1;
                if ( executedFromStudio ) 
                    agentID = Integer.parseInt( AppContext.agentId );
                else
                    agentID = Integer.parseInt( AppContext.agentId ); 
                if ( id == agentID ) 
                {
                    hasCurrentAgent = true;
                }
            }
            catch( NumberFormatException e ) {}
        }

        // c) instanciate the agent notifier
        agentNotifier = new CAgentNotifier( this );
        // nbCategoryTestcase is still 0 here, so both calls add zero at construction.
        globalSession.incrementCategoryTestcase( nbCategoryTestcase );
        categorySessionData.getProgress().addCategoryTestcases( nbCategoryTestcase );

        // Created in state 1. start moves it to 2, and pause and resume switch it between 2 and 3.
        // CCategoryNotifierListener waits for state 4, which nothing in this class sets.
        categoryThreadState = new CThreadState( "thread " + categoryName, (short) 1 );
    }

    //  start
    //
    @Override
    public void start()
    {
        CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "[cat sess      ]  ", "starting category " + categoryName + "..." );
        // The whole of start runs under categoryThreadState's lock, so pause and resume, which
        // take the same lock, wait until every agent session and the agent notifier have been
        // started.
        synchronized ( categoryThreadState )
        {
            categoryThreadState.setState( (short) 2 );
            categoryThreadState.notify();
            
            // start the agent session associated to this category session
            for ( int i = 0; i < agentCount; i++ )
            {
                CAgentSession agentSession = (CAgentSession)agentSessionVector.elementAt( i );
                agentSession.start();
            } 

            // only if the current agent started in the list of existing agents
            if ( hasCurrentAgent == true )  
            {
                // Only an agent that is itself in the session list sets the campaign status to
                // "2", and only for sessions that are not self-service; the agent notifier is
                // started in every case.
                CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "[cat sess      ]  ", "starting the session for real: " + globalSession.getCampaignSessionId() );
                if ( globalSession.isSelfService() == false )
                    RestTestDatabase.setCampaignSessionStatus( globalSession.getCampaignSessionId() + "", "2" );
            }

            // start the agent notifier that checks the end of all agents of the current session which could include other agents
            agentNotifier.start();  
        }
    }

    //  pause
    //
    @Override
    public void pause()
    {
        CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "[cat sess      ]  ", "pausing category " + categoryName + "..." );
        synchronized ( categoryThreadState )
        {
            // Pausing happens only from state 2, so a repeated or early pause does nothing and the
            // agent sessions are paused only once.
            if ( categoryThreadState.getState() == 2 )
            {
                categoryThreadState.setState( (short) 3 );
                categoryThreadState.notify();
                for ( int i = 0; i < agentCount; i++ )
                {
                    CAgentSession agentSession = (CAgentSession)agentSessionVector.elementAt( i );
                    agentSession.pause();
                }    
            }
        }
    }

    //  resume
    //
    @Override
    public void resume()
    {
        CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "[cat sess      ]  ", "resuming category " + categoryName + "..." );
        synchronized ( categoryThreadState )
        {
            // Mirrors pause: only state 3 resumes, so a resume without an earlier pause does
            // nothing.
            if ( categoryThreadState.getState() == 3 )
            {
                categoryThreadState.setState( (short) 2 );
                categoryThreadState.notify();
                for ( int i = 0; i < agentCount; i++ )
                {
                    CAgentSession agentSession = (CAgentSession)agentSessionVector.elementAt( i );
                    agentSession.resume();
                }    
            }
        }
    }

    //  getGlobalSession
    //
    @Override
    public CGlobalSession getGlobalSession()
    {
        return globalSession;
    }

    //  getCategorySessionData
    //
    @Override
    public CCategorySessionData getCategorySessionData()
    {
        return categorySessionData;
    }

    //  getCategoryThreadState
    //
    @Override
    public CThreadState getCategoryThreadState()
    {
        return categoryThreadState;
    }

    //  getCategoryId
    //
    @Override
    public int getCategoryId()
    {
        return -1;  // no category id for the whole session
    }

    //  getCategoryIdVector
    //
    @Override
    public Vector getCategoryIdVector()
    {
        return categoryIdVector;
    }
    
    //  getCategoryNameVector
    //
    public Vector getCategoryNameVector()
    {
        return categoryNameVector;
    }

    //  getNbInstanceTestcase
    //
    @Override
    public long getNbInstanceTestcase()
    {
        return nbInstanceTestcase;
    }

    //  getNbCategoryTestcase
    //
    @Override
    public long getNbCategoryTestcase()
    {
        return nbCategoryTestcase;
    }

    //  getAgentSessionVector
    //
    @Override
    public Vector getAgentSessionVector()
    {
        return agentSessionVector;
    }

    //  getAgentSessionDataVector
    //
    @Override
    public Vector getAgentSessionDataVector()
    {
        return agentSessionDataVector;
    }

    //  incrementCategoryTestcase
    //
    @Override
    public void incrementCategoryTestcase( long nbTestcase )
    {
        // Adds to the total returned by getNbCategoryTestcase and leaves nbInstanceTestcase
        // untouched.
        nbCategoryTestcase += nbTestcase;
    }
}
