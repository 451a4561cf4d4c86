/*
 * Builds and drives one parallel test-campaign session on this agent. The constructor reads the
 * session's name, texts, SUT details, execution options, operator and follower emails, SUT custom
 * fields, attachments, assets and agent list from RestTestDatabase. It then creates one
 * CCategorySessionData and one CCategorySession per category, in the same order as the category
 * and conf vectors. start() and pause() read or write the session state in the database, pass the
 * call to every category session, then set globalThreadState under its monitor and notify it.
 * stop() reaches down through each category's agent sessions to stop every instance session, then
 * marks other agents' status for this session. The remaining methods expose the loaded values to
 * category sessions and other callers through IGlobalSession.
 */
package com.zenrano.xstudio_agent.run_parallel;

import acme.RestTestDatabase;
import acme.AppContext;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.CAgentUtils;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.run_common.CGlobalSessionData;
import com.zenrano.xstudio_agent.run_common.IGlobalSession;
import com.zenrano.xstudio_agent.run_common.category.CCategory;
import com.zenrano.xstudio_agent.run_common.category.CConf;
import com.zenrano.xstudio_agent.run_parallel.category.CCategoryNotifier;
import com.zenrano.xstudio_agent.run_parallel.category.CCategorySession;
import com.zenrano.xstudio_agent.run_parallel.category.CCategorySessionData;
import com.zenrano.xstudio_agent.run_parallel.category.agent.CAgentSession;
import com.zenrano.xstudio_agent.run_parallel.category.agent.instance.CInstanceSession;

import java.util.Vector;

import org.json.JSONObject;

//=========================================================================================================================
public class CGlobalSession implements IConstants, IConstantsThread, IAgentConstants, IGlobalSession 
	{
	// global session data
	private final CGlobalSessionData globalSessionData;
		
	// session informations
	private final int campaignSessionId;
	/**
	 * The session name and the three texts below are read once from the database in the
	 * constructor and never refreshed afterwards.
	 */
	private final String sessionName;
	private final String context;
	private final String introduction;
	private final String conclusion;
	/**
	 * SUT identity starts from the session's SUT details but can be overwritten through the
	 * setters; the custom-field vectors below stay tied to the id read at construction.
	 */
	private int sutId;
	private String sutName;
	private String sutVersion;
	private final boolean executedFromStudio;
	private final boolean scheduled;
	private final boolean forcedLauncher;
	/**
	 * Fixed to the size of the category vector given to the constructor; every loop over
	 * categorySessionVector uses it as its bound.
	 */
	private final int nbCategory;
	/**
	 * Running testcase total, changed only by incrementCategoryTestcase.
	 */
	private long nbSessionTestcase;
	/**
	 * Set to true by stop() only after every instance session has been told to stop.
	 */
	private boolean stopRequested;
	/**
	 * Parsed from the session's execution options JSON; these values are passed on through getters
	 * without being interpreted here.
	 */
	private final int parentFailedOption;
	private final int parentUnknownOption;
	private final short pick;
	/**
	 * In self-service mode the operator name and email come from AppContext defaults instead of
	 * the database.
	 */
	private final String operatorName;
	private final String operatorEmail;
	/**
	 * Email strings taken from the email field of each user entry in the follower list.
	 */
	private final Vector ccEmailVector;
	/**
	 * Agent id supplied by the caller, kept apart from the ids held in agentVector.
	 */
	private final String currentAgentId;
	
	// thread state
	private final CThreadState globalThreadState;
		
	// category sessions
	private final Vector categorySessionVector;
	/**
	 * Index i here and in categorySessionVector refers to the same category, because both vectors
	 * are filled together in the constructor loop.
	 */
	private final Vector categorySessionDataVector;
		
	// agents
	private Vector agentVector;
		
	// custom fields
	private final Vector sutBooleanCustomFieldsVector;
	/**
	 * Each SUT custom-field vector is the entry for sutId in the table built from the matching
	 * database response.
	 */
	private final Vector sutIntegerCustomFieldsVector;
	private final Vector sutStringCustomFieldsVector;
	private final Vector sutHtmlCustomFieldsVector;
	private final Vector sutStringChoiceCustomFieldsVector;
	/**
	 * Id and name pairs built from the session attachments JSON.
	 */
	private final Vector campaignSessionAttachments;
	private final Vector campaignSessionAssets; // this is a vector (id, name) in that case (group id, vector of assets)

	// self-service data
	private boolean selfService = false;
	/**
	 * Replaced by the constructor's argument, so this empty Vector only lasts until construction
	 * sets the field.
	 */
	private Vector selfServiceTests = new Vector();
	
	/**
	 * Public and also set by the constructor; it is the same flag handed to each
	 * CCategorySessionData.
	 */
	public boolean onlyNotExecuted = false;
	
	//-----------------------------------------------------------------------------------------------------------------
	public CGlobalSession(int idSession, Vector categoryVector, Vector confVector, boolean fromStudio, boolean scheduled, boolean forcedLauncher, String currentAgent, boolean selfService, Vector selfServiceTests, boolean onlyNotExecuted)
		{
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "instantiating global session...");
		
		// Created first because every CCategorySessionData built below is given this same
		// instance, and its progress later receives the testcase total.
		globalSessionData = new CGlobalSessionData(idSession);
			
		// session informations
		campaignSessionId = idSession;
		
		// scheduled
		this.scheduled = scheduled;
		this.forcedLauncher = forcedLauncher;
		stopRequested = false;
				
		// self-service
		this.selfService = selfService;
		// The caller's Vector is kept by reference, and the same reference goes to every category
		// session data.
		this.selfServiceTests = selfServiceTests;
		
		// execute only tests not already executed
		this.onlyNotExecuted = onlyNotExecuted;
		
		// display id on trace
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "- session id  : " + campaignSessionId);
		
		// get session name
		sessionName = RestTestDatabase.getSessionName("" + idSession);
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "- session name: " + sessionName);

		// get session context
		context = RestTestDatabase.getSessionContext("" + idSession);
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "- session context: " + context);

		// get session introduction
		introduction = RestTestDatabase.getSessionIntroduction("" + idSession);
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "- session introduction: " + introduction);

		// get session conclusion
		conclusion = RestTestDatabase.getSessionConclusion("" + idSession);
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "- session conclusion: " + conclusion);

		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "getting session " + idSession + " sut details...");
		// The SUT details come back as JSON, and the fields below are read from its sut object.
		String sutJsonDetails = RestTestDatabase.getSessionSutDetails("" + idSession); // db request
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "- SUT details : " + sutJsonDetails);
		// org.json getJSONObject and getString throw JSONException when a key is missing or holds
		// another type, so a response without sut, id, name or version aborts construction.
		JSONObject json = new JSONObject(sutJsonDetails);
		JSONObject sutJsonObject = json.getJSONObject("sut");
		// The id arrives as a string and is parsed. It has to be set here because every
		// custom-field lookup below uses it; for example, sutId 12 selects entry 12 of each
		// custom-field table.
		sutId = Integer.parseInt(sutJsonObject.getString("id")); // JSON request
		sutName = sutJsonObject.getString("name");
		sutVersion = sutJsonObject.getString("version");
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "- sutId       : " + sutId);
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "- sutName     : " + sutName);
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "- sutVersion  : " + sutVersion);
		
		// get the execution options
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "getting execution options details...");
		String executionOptions = RestTestDatabase.getSessionExecutionOptions("" + idSession); // db request
		System.out.println("- - - Execution options = " + executionOptions);
		// The options sit two levels down, under object and then option. Each value is a string
		// parsed to a number, so a non-numeric string throws NumberFormatException.
		JSONObject optionJsonObject = new JSONObject(executionOptions).getJSONObject("object").getJSONObject("option");
		parentFailedOption = Integer.parseInt(optionJsonObject.getString("onParentFailed"));
		parentUnknownOption = Integer.parseInt(optionJsonObject.getString("onParentUnknown"));
		// pick is parsed as a short, so any value outside -32768 to 32767 fails to parse.
		pick = Short.parseShort(optionJsonObject.getString("pick"));
		System.out.println("- - - parentFailedOption = " + parentFailedOption);
		System.out.println("- - - parentUnknownOption = " + parentUnknownOption);
		System.out.println("- - - pick = " + pick);
		
		// execution avec studio
		executedFromStudio = fromStudio;
		currentAgentId = currentAgent;

		// get the operator name
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "getting operator name...");
		// Self-service skips the operator lookup and uses AppContext.defaultOperatorName.
		operatorName = selfService ? AppContext.defaultOperatorName : RestTestDatabase.getSessionOperatorName("" + idSession);
		System.out.println("- - - operatorName = " + operatorName);
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "- operator: " + operatorName);
		
		// get the main email
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "getting emails details...");
		
		// Si selfservice activé, utilisation des variables en dur indiquées
		operatorEmail = selfService ? AppContext.defaultOperatorEmail : RestTestDatabase.getSessionOperatorEmail("" + idSession);
		System.out.println("- - - operatorEmail = " + operatorEmail);
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "- to email: " + operatorEmail);
		
		// get all the CC emails
		String ccEmails = RestTestDatabase.getSessionFollowerEmails("" + idSession);
		System.out.println("- - - follower emails = " + ccEmails);
		// Extracts the email of each user entry from the follower JSON list.
		ccEmailVector = CConversionUtils.jsonListToStringVector(ccEmails, "user", "email");
	
		// add sut boolean custom fields
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "adding SUT's boolean custom fields...");		
		// Fetched with the SUT id just parsed, and only the entry for that id is kept.
		String sutBooleanCustomFieldStrings = RestTestDatabase.getSutBooleanCustomFields("" + sutId); // db request
		sutBooleanCustomFieldsVector = (Vector) CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(sutBooleanCustomFieldStrings).get(sutId);
		System.out.println("- - - sutBooleanCustomFieldsVector = " + sutBooleanCustomFieldsVector);
		
		// add sut integer custom fields
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "adding SUT's integer custom fields...");		
		sutIntegerCustomFieldsVector = (Vector) CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(RestTestDatabase.getSutIntegerCustomFields("" + sutId)).get(sutId); // db request
		System.out.println("- - - sutIntegerCustomFieldsVector = " + sutIntegerCustomFieldsVector);
		
		// add sut string custom fields
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "adding SUT's string custom fields...");		
		sutStringCustomFieldsVector = (Vector) CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(RestTestDatabase.getSutStringCustomFields("" + sutId)).get(sutId); // db request
		System.out.println("- - - sutStringCustomFieldsVector = " + sutStringCustomFieldsVector);
		
		// add sut html custom fields
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "adding SUT's html custom fields...");	
		sutHtmlCustomFieldsVector = (Vector) CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(RestTestDatabase.getSutHtmlCustomFields("" + sutId)).get(sutId); // db request
		System.out.println("- - - sutHtmlCustomFieldsVector = " + sutHtmlCustomFieldsVector);
		
		// add sut string choice custom fields
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "adding SUT's string choice custom fields...");		
		sutStringChoiceCustomFieldsVector = (Vector) CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(RestTestDatabase.getSutStringChoiceCustomFields("" + sutId)).get(sutId); // db request
		System.out.println("- - - sutStringChoiceCustomFieldsVector = " + sutStringChoiceCustomFieldsVector);
		
		// add session attachments
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "adding session's attachments...");		
		String attachmentString = RestTestDatabase.getSessionAttachments("" + idSession); // db request
		System.out.println("- - - session atachments = " + attachmentString);
		campaignSessionAttachments = CConversionUtils.jsonObjectsToIdAndNameVector(attachmentString);
		
		// add session assets
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "adding session's assets...");		
		String assetString = RestTestDatabase.getSessionAssets("" + idSession); // db request
		System.out.println("- - - session assets = " + assetString);
		// Unlike the custom fields, the asset table is read with idSession rather than sutId; per
		// the field note, each entry pairs a group id with its asset vector.
		campaignSessionAssets = (Vector) CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(assetString).get(idSession);
		System.out.println("- - - campaignSessionAssets = " + campaignSessionAssets);
		
		// prepare path
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "preparing folder path...");
		// Runs before any category session is created.
		CAgentUtils.prepareFolderPath();

		// init number of testcases		
		nbSessionTestcase = 0;
		
		// get the number of categories
		nbCategory = categoryVector.size();
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "building category sessions...");

		// instantiate category sessions
		categorySessionDataVector = new Vector(nbCategory);
		categorySessionVector = new Vector(nbCategory);
		// The loop starts with nbSessionTestcase at 0. Whatever incrementCategoryTestcase adds
		// while these sessions are built becomes the progress total set right after the loop; for
		// example, two categories adding 3 and 5 give 8.
		for(int i = 0; i < nbCategory; i++)
			{
			CCategory category = (CCategory) categoryVector.get(i);
			CConf conf = (CConf) confVector.get(i);
			// Every category session data shares globalSessionData and the session-wide flags;
			// only category and conf differ from one to the next.
			CCategorySessionData categorySessionData = new CCategorySessionData(category,conf,globalSessionData,idSession,sessionName, scheduled, forcedLauncher, selfService, selfServiceTests, onlyNotExecuted);
			// The category session receives this object while the constructor is still running, so
			// globalThreadState and agentVector are still null at that point.
			CCategorySession categorySession = new CCategorySession(this,categorySessionData);
			categorySessionDataVector.add(categorySessionData);
			categorySessionVector.add(categorySession);
			}
		
		// set the total number of session testcases
		globalSessionData.getProgress().setTotalStep(nbSessionTestcase);
		
		// init global thread state
		globalThreadState = new CThreadState("category thread", (short) 1);
		
		// Self-service runs on one agent only, the default one from AppContext; otherwise the
		// agent ids come from the session's agent list in the database.
		if(selfService)
		    {
		    agentVector = new Vector();
		    // Integer.parseInt throws NumberFormatException if the default agent id is not
		    // numeric.
		    agentVector.add(Integer.parseInt(AppContext.defaultAgentId)); // we add the default agent id
		    }
		else
		    {
    		// get the number of agents
    		agentVector = CConversionUtils.jsonIdListToIntegerVector(RestTestDatabase.getSessionAgents("" + idSession), "object"); // db request
		    }
		}
		
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void start()
		{
		// the category notifier watches the categories and ends the session when they all ended
		new CCategoryNotifier(this).start();
		// The notifier is already running when the branch is chosen, even in the final branch that
		// starts no category. Self-service neither reads the session state from the database nor
		// sets globalThreadState.
		if(selfService)
		    {
		    // self-service: start all category sessions directly
		    for(int i = 0; i < nbCategory; i++)
                {
                CCategorySession categorySession = (CCategorySession) categorySessionVector.get(i);
                categorySession.start();
                }
		    }
		else
		    {
    		// The state decides how category sessions are brought up: 5 and 2 start them, 3
    		// resumes them, 4 starts a fresh set, and anything else only logs.
    		String sessionState = RestTestDatabase.getSessionState("" + campaignSessionId); // db request
    	
            // starting the test campaign
    		if(sessionState.equals("5")) // scheduled
                {
                CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "starting test campaign (first agent)...");
                // The start date is written only in the 5 branch, by the first agent; agents
                // arriving while the state is 2 leave it alone.
                String sessionStartDate = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());		
                // The arguments are the session id, the date string, then the table name, the key
                // column and the date column.
                RestTestDatabase.updateDateField("" + campaignSessionId, sessionStartDate, "table_sess", "campaign_session_id", "campaign_session_startDate"); // db request
                
                for(int i = 0; i < nbCategory; i++)
                    {
                    CCategorySession categorySession = (CCategorySession) categorySessionVector.get(i);
                    categorySession.start();
                    }
                
                // Java requires the monitor of globalThreadState to be held for notify(), or it
                // throws IllegalMonitorStateException; notify() wakes at most one thread waiting
                // on that object.
                synchronized(globalThreadState)
                    {
                    globalThreadState.setState((short) 2);
                    globalThreadState.notify();
                    }
                } 
    		else if(sessionState.equals("2")) // running (next agents)
                {
                CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "starting test campaign (next agent(s))...");
                
                for(int i = 0; i < nbCategory; i++)
                    {
                    CCategorySession categorySession = (CCategorySession) categorySessionVector.get(i);
                    categorySession.start();
                    }
                
                // Same hand-off as the scheduled branch: state 2, then notify under the monitor.
                synchronized(globalThreadState)
                    {
                    globalThreadState.setState((short) 2);
                    globalThreadState.notify();
                    }
                } 
    		else if(sessionState.equals("3")) // paused
    			{
                CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "resuming test campaign...");
                // The database is switched back to 2 before the categories resume, so the stored
                // state already reads running while they come back.
                RestTestDatabase.setSessionState("" + campaignSessionId, "2"); // set to running
    				
    		    for(int i = 0; i < nbCategory; i++)
    		        {
    		      	CCategorySession categorySession = (CCategorySession) categorySessionVector.get(i);
    		      	// Uses resume() rather than start(), unlike the other branches.
    		      	categorySession.resume();
    		      	}
    		    
    		    synchronized(globalThreadState)
        			{
        			globalThreadState.setState((short) 2);
        			globalThreadState.notify();
        			}
    			} 
    		else if(sessionState.equals("4")) // force terminated
    			{
                CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "restarting test campaign...");
                // As in the paused branch, the state is set to 2 first, but each category then
                // gets start() rather than resume().
                RestTestDatabase.setSessionState("" + campaignSessionId, "2"); // set to running
    				
    			// starting a new category session set
    			for(int i = 0; i < nbCategory; i++)
    				{
    				CCategorySession categorySession = (CCategorySession) categorySessionVector.get(i);
    				categorySession.start();
    				}		   
    			 
    		    synchronized(globalThreadState)
        			{
        			globalThreadState.setState((short) 2);
        			globalThreadState.notify();
        			}
    			} 
    		else
    			{
                // Logs at trace level 2, unlike the level 3 used elsewhere here; the stored state
                // is not changed and globalThreadState is not set.
                CTraceUtils.trace((short) 2, AppContext.traceTag, true, "[sess fact     ]  ", "couldn't start a test campaign: currently in " + sessionState + " state)...");
                }    	
		    }
		}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void pause()
		{
		// The stored state becomes 3 before any category pauses; start() later maps 3 to resume().
		RestTestDatabase.setSessionState("" + campaignSessionId, "3"); // set paused
			
		for(int i = 0; i < nbCategory; i++)
			{
			CCategorySession categorySession = (CCategorySession) categorySessionVector.get(i);
			categorySession.pause();
			}
		   
	    // globalThreadState moves to 3 and is notified under its monitor, mirroring the 2 set by
	    // start().
	    synchronized(globalThreadState)
			{
			globalThreadState.setState((short) 3);
			globalThreadState.notify();
			}
		}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void stop()
		{		
		CTraceUtils.trace((short) 3, AppContext.traceTag, true, "[sess fact     ]  ", "global session: stopping global test campaign...");
		// Work stops bottom-up: for each category, each of its agent sessions, then each instance
		// session. Category and agent sessions themselves get no stop call here.
		for(int categorySessionIndex = 0; categorySessionIndex < nbCategory; categorySessionIndex++)
			{
			// dynamic instanciations
			CCategorySession dynamicCategorySession = (CCategorySession) categorySessionVector.get(categorySessionIndex);
			Vector dynamicAAgentSessionVector = dynamicCategorySession.getAgentSessionVector();
		
			// go through local agents
			for(int agentSessionIndex = 0; agentSessionIndex < dynamicAAgentSessionVector.size(); agentSessionIndex++)
				{
				// dynamic instanciations
				CAgentSession dynamicAgentSession = (CAgentSession) dynamicAAgentSessionVector.get(agentSessionIndex);
				Vector dynamicAInstanceSessionVector = dynamicAgentSession.getInstanceSessionVector();
				for(int instanceSessionIndex = 0; instanceSessionIndex < dynamicAInstanceSessionVector.size(); instanceSessionIndex++)
					{
					CInstanceSession dynamicInstanceSession = (CInstanceSession) dynamicAInstanceSessionVector.get(instanceSessionIndex);
					dynamicInstanceSession.stop();
					}
				}
			}
		
		// set the termination variable
		stopRequested = true;
		
        // notify all the other potentially running agents that we also want to terminate together
		for(int i = 0 ; i < agentVector.size() ; i++)
            {
            // This local shadows the currentAgentId field, which is left unchanged.
            String currentAgentId = "" + agentVector.get(i);
            // Only agents whose stored status for this session is exactly 1 get status 10. Each id
            // in agentVector is checked with its own database read, including this agent's own id
            // if it is listed.
            if(RestTestDatabase.getAgentSessionStatus("" + campaignSessionId, currentAgentId).equals("1"))
                {
                // send a message to remote agents to tell them that they should terminate too
                CTraceUtils.trace((short) 3, AppContext.traceTag, true, "#cat ses thread#  ", "SENDING A REQUEST TO TERMINATE TO REMOTE AGENT " + currentAgentId + "...");
                RestTestDatabase.setAgentSessionStatus("" + campaignSessionId, currentAgentId, "10");
                }
            }
			
		// set the termination status
		String currentSessionState = RestTestDatabase.getSessionState("" + campaignSessionId); // db request
		// Read again after the agent loop, so the decision uses the state as it stands now.
		if(currentSessionState.equals("5") || currentSessionState.equals("2") || currentSessionState.equals("3"))
            {
		    CTraceUtils.trace((short) 3, AppContext.traceTag, true, "#cat ses thread#  ", "FORCE THE TERMINATION !");
            // The session is moved to "4" only when it is in "5", "2" or "3"; a session in any
            // other state keeps its state after stop().
            RestTestDatabase.setSessionState("" + campaignSessionId, "4"); // set to force terminated
            }
		
		}
	
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public CGlobalSessionData getGlobalSessionData()
		{
		return globalSessionData;
		}
		
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public Vector getCategorySessionVector()
		{
		// Returns the field itself, not a copy, so changes made by a caller are seen here too.
		return categorySessionVector;
		}
		
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public Vector getCategorySessionDataVector()
		{
		return categorySessionDataVector;
		}
	
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public int getSutId()
		{
		// Reflects setSutId if it was called, while the custom-field vectors were fetched for the
		// id read at construction.
		return sutId;
		}
		
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public String getSutName() 
	    {
		return sutName;
		}
	
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public String getSutVersion() 
	    {
		return sutVersion;
		}
	
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public int getParentFailedOption()
		{
		return parentFailedOption;
		}
	
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public int getParentUnknownOption()
		{
		return parentUnknownOption;
		}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public short getPick()
		{
		return pick;
		}
	
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean isExecutedFromStudio()
		{
		return executedFromStudio;
		}
	
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean isScheduled()
		{
		return scheduled;
		}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public CThreadState getGlobalThreadState() 
	    {
		return globalThreadState;
	    }
	
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public int getNbCategory()
		{
		return nbCategory;
		}
    
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public int getCampaignSessionId()
		{
		return campaignSessionId;
		}
    
    //-----------------------------------------------------------------------------------------------------------------
    public String getContext()
		{
		return context;
		}
    
    //-----------------------------------------------------------------------------------------------------------------
    public String getIntroduction()
		{
		return introduction;
		}
    
    //-----------------------------------------------------------------------------------------------------------------
    public String getConclusion()
		{
		return conclusion;
		}

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public long getNbSessionTestcase() 
        {
        // Keeps growing with later incrementCategoryTestcase calls, unlike the progress total
        // fixed in the constructor.
        return nbSessionTestcase;
        }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public String getOperatorName() 
        {
        return operatorName;
        }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public String getOperatorEmail()
        {
        return operatorEmail;
        }
    
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public Vector getCcEmailVector()
        {
        return ccEmailVector;
        }
    
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public String getSessionName()
        {
        return sessionName;
        }
    
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public String getCurrentAgentId()
        {
        // The caller-supplied id, not an entry of agentVector.
        return currentAgentId;
        }
    
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public Vector getAgentVector()
        {
        // In self-service mode this holds a single Integer, the default agent id.
        return agentVector;
        }
    
    //-----------------------------------------------------------------------------------------------------------------
	public Vector getSutBooleanCustomFieldsVector()
	    {
	    return sutBooleanCustomFieldsVector;
	    }

	//-----------------------------------------------------------------------------------------------------------------
	public Vector getSutIntegerCustomFieldsVector()
	    {
	    return sutIntegerCustomFieldsVector;
	    }

	//-----------------------------------------------------------------------------------------------------------------
	public Vector getSutStringCustomFieldsVector()
	    {
	    return sutStringCustomFieldsVector;
	    }

	//-----------------------------------------------------------------------------------------------------------------
	public Vector getSutHtmlCustomFieldsVector()
	    {
	    return sutHtmlCustomFieldsVector;
	    }
	
	//-----------------------------------------------------------------------------------------------------------------
	public Vector getSutStringChoiceCustomFieldsVector()
	    {
	    return sutStringChoiceCustomFieldsVector;
	    }
	
	//-----------------------------------------------------------------------------------------------------------------
	public Vector getCampaignSessionAttachments()
	    {
	    return campaignSessionAttachments;
	    }
	
	//-----------------------------------------------------------------------------------------------------------------
	public Vector getCampaignSessionAssets()
	    {
	    // Per the field note, entries pair a group id with a vector of assets.
	    return campaignSessionAssets;
	    }
	
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean isSelfService()
	    {
	    return selfService;
	    }
	
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public Vector getSelfServiceTests()
	    {
	    // The same Vector reference given to the constructor and to the category session data,
	    // unless replaced through setSelfServiceTests.
	    return selfServiceTests;
	    }

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void setSutId(int sutId)
		{
		// Changes only this field; the SUT custom fields and the category session data are not
		// rebuilt.
		this.sutId = sutId;
		}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void setSutName(String sutName)
		{
		this.sutName = sutName;
		}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void setSutVersion(String sutVersion)
		{
		this.sutVersion = sutVersion;
		}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void incrementCategoryTestcase(long nb)
		{
		// Adds nb to the total; for example, 8 plus 4 gives 12. The progress total set in the
		// constructor stays as it was.
		this.nbSessionTestcase += nb;
		}
	
	//-----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean isForcedLauncher()
    	{
    	return forcedLauncher;
        }
    
    //-----------------------------------------------------------------------------------------------------------------
   	@Override
   	public void setSelfService(boolean selfService)
   		{
   		// Only this flag changes; the category session data and agentVector keep what the
   		// constructor gave them.
   		this.selfService = selfService;
   		}
   
   	//-----------------------------------------------------------------------------------------------------------------
   	@Override
   	public void setSelfServiceTests(Vector selfServiceTests)
   		{
   		// Replaces only this field's reference; the CCategorySessionData objects keep the Vector
   		// handed to them at construction.
   		this.selfServiceTests = selfServiceTests;
   		}
	
	/**
	 * Reads the public onlyNotExecuted field, which callers can also change directly.
	 */
	public boolean isOnlyNotExecuted() {
		return onlyNotExecuted;
	}
}
