package com.zenrano.xstudio_agent.run_serial;

import acme.AppContext;
import acme.RestTestDatabase;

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
import com.zenrano.xstudio_agent.run_serial.category.CCategoryNotifier;
import com.zenrano.xstudio_agent.run_serial.category.CCategorySession;
import com.zenrano.xstudio_agent.run_serial.category.CCategorySessionData;
import com.zenrano.xstudio_agent.run_serial.category.agent.CAgentSession;
import com.zenrano.xstudio_agent.run_serial.category.agent.instance.CInstanceSession;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Top-level session for one campaign session run serially: it loads session, SUT, option and
 * custom field data from the database, then drives a single category session through start, pause
 * and stop.
 */
public class CGlobalSession implements IConstants, IConstantsThread, IAgentConstants, IGlobalSession {

	private final CGlobalSessionData globalSessionData;							// global session data
	private final int campaignSessionId;										// session Id
	private final String sessionName;											// session name
	private final String context;												// session context
	private final String introduction;											// session introduction
	private final String conclusion;											// session conclusion
	
	private int sutId;															// SUT Id
	private String sutName;														// SUT name
	private String sutVersion;													// SUT version
	
	private final boolean executedFromStudio; 									// true if this session is executed from the studio client interface, false on the contrary
	private final boolean scheduled;											// true if the session is scheduled, false on the contrary
	private final boolean forcedLauncher;										// true if the session was forced, false on the contrary
	
	private final int nbCategory;												// number of categories
	private long nbSessionTestcase;												// session number of test cases
	private boolean stopRequested;												// true if a stop is requested by the user interface, false on the contrary

	private final int parentFailedOption;										// on failed option of the test campaign session
	private final int parentUnknownOption;										// on unknown/inconclusive option
	private final short pick;													// test execution pick
	
	private final String operatorName;											// name of the test operator
	private final String operatorEmail;											// email address of the test operator
	private final Vector ccEmailVector;											// email addresses of the followers
	
	private final String currentAgentId;										// Id of the physical agent
	private final CThreadState globalThreadState;								// access thread state for the whole session
	
	private final Vector categorySessionVector;									// vector of category session objects
	private final Vector categorySessionDataVector;								// vector of category session data object
	
	private final Vector agentVector;											// vector of agent ids related to the session
	
	private final Vector sutBooleanCustomFieldsVector;							// boolean custom fields data
	private final Vector sutIntegerCustomFieldsVector;							// integer custom fields data
	private final Vector sutStringCustomFieldsVector;							// string custom fields data
	private final Vector sutHtmlCustomFieldsVector;								// html custom fields data
	private final Vector sutStringChoiceCustomFieldsVector;						// string-choice custom fields data
	
	private final Vector campaignSessionAttachments;							// vector of SUT campaign session attachments
	private final Vector campaignSessionAssets;									// vector of SUT campaign session assets
	
	/**
	 * These defaults are always overwritten by the constructor.
	 */
	private boolean selfService = false;											// self service test execution
	private Vector selfServiceTests = new Vector();									// vector (category id,testcase id) of selected test cases in self servicing
	public boolean onlyNotExecuted = false;

	public CGlobalSession (int _campaignSessionId,Vector _categoryIdVector, Vector _categoryNameVector, boolean _executedFromStudio, boolean _scheduled, boolean _forcedLauncher, String _currentAgentId, boolean _selfService, Vector _selfServiceTests,boolean _onlyNotExecuted) {

		// log
		CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "instantiating global session...");

	    // create global session data
	    globalSessionData = new CGlobalSessionData (_campaignSessionId);
		
		// save the campaign session id
        campaignSessionId = _campaignSessionId;
		
        // save session information
        scheduled = _scheduled;
        
        // forced launching
        forcedLauncher = _forcedLauncher;
        
        // stop requested
        stopRequested = false;
        
        // These must be set before the category session data is built below, since it receives
        // them.
        selfService = _selfService;
        selfServiceTests = _selfServiceTests;
        onlyNotExecuted = _onlyNotExecuted;
		
        // debug
       	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "- session id  : "+campaignSessionId);

        // get the session name and save it
        sessionName = RestTestDatabase.getSessionName(""+_campaignSessionId);
        // debug
       	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "- session name: "+sessionName);

        // get the session context and save it
        context = RestTestDatabase.getSessionContext(""+_campaignSessionId);
        // debug
       	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "- session context: "+context);

        // get the session introduction and save it
        introduction = RestTestDatabase.getSessionIntroduction(""+_campaignSessionId);
        // debug
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "- session introduction: "+introduction);

        // get the session conclusion and save it
        conclusion = RestTestDatabase.getSessionConclusion(""+_campaignSessionId);
        // debug
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "- session conclusion: "+conclusion);

    	// ***************
    	// SUT DETAILS   *
     	// ***************
     	// get SUT details
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "getting session sut details...");
     	String tmpString = RestTestDatabase.getSessionSut(""+_campaignSessionId);
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "- SUT details : "+tmpString);
     	// The SUT reply must hold a "sut" object; getJSONObject and getString throw a
     	// JSONException when a key is missing, and the id is stored as a string, so parseInt
     	// throws on a non-numeric value.
     	JSONObject completeJSONObject = new JSONObject (tmpString);
     	JSONObject tmpObject = completeJSONObject.getJSONObject("sut");
     	
    	// get SUT Id, SUT name and SUT version
    	sutId = Integer.parseInt(tmpObject.getString("id"));
    	sutName = tmpObject.getString("name");
    	sutVersion = tmpObject.getString("version");
    	
     	// debug
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "- sutId       : "+sutId);	
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "- sutName     : "+sutName);	
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "- sutVersion  : "+sutVersion);		    	
    	   	
    	// ***************************
    	// EXECUTION OPTIONS DETAILS *
     	// ***************************
     	// get execution options details
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "getting execution options details...");
     	// read execution options
	 	tmpString = RestTestDatabase.getSessionExecutionOptions(""+_campaignSessionId);
     	System.out.println("- - - Execution options = "+tmpString);
	 	JSONObject completeJSONObjectOptions = new JSONObject (tmpString);
	 	// The options are nested as object -> option; each value is read as a string and parsed,
	 	// so a missing or non-numeric entry aborts construction.
	 	JSONObject tmpObjectOptions = completeJSONObjectOptions.getJSONObject("object"); // intermediate JSONObject
	 	tmpObjectOptions = tmpObjectOptions.getJSONObject("option");
     	
    	// get execution options details
    	parentFailedOption = Integer.parseInt(tmpObjectOptions.getString("onParentFailed"));
    	parentUnknownOption = Integer.parseInt(tmpObjectOptions.getString("onParentUnknown"));
    	// The pick value must fit in a short (-32768 to 32767), or parseShort throws.
    	pick = Short.parseShort(tmpObjectOptions.getString("pick"));
     	// debug
     	System.out.println("- - - parentFailedOption = "+parentFailedOption);
     	System.out.println("- - - parentUnknownOption = "+parentUnknownOption);
     	System.out.println("- - - pick = "+pick);
	 	
    	// execution
    	executedFromStudio = _executedFromStudio;
    	
    	// Id of current agent
    	currentAgentId = _currentAgentId;
    	
    	// get operator name and save it
       	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "getting operator name...");
       	// In self-service, the operator comes from the agent's own context rather than the session
       	// record; the email below follows the same rule.
       	operatorName=(selfService)?AppContext.selfServiceOperatorName:RestTestDatabase.getSessionOperatorName(""+_campaignSessionId);
       	System.out.println("- - - operatorName = "+operatorName);
       	// debug
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "- operator: "+operatorName);

     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "getting emails details...");
       	
       	tmpString = (selfService)? AppContext.selfServiceOperatorEmail:RestTestDatabase.getSessionOperatorEmail(""+_campaignSessionId);
     	System.out.println("- - - operatorEmail = "+tmpString);
     	operatorEmail=tmpString;
     	
       	// debug
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "- to email: "+operatorEmail);

       	
     	tmpString = RestTestDatabase.getSessionFollowerEmails(""+_campaignSessionId);
     	System.out.println("- - - follower emails = "+tmpString);
     	// The cc list is built from the "email" entry of each "user" element in the reply.
     	ccEmailVector = CConversionUtils.jsonListToStringVector(tmpString,"user","email");       	

       	
    	// ***************
    	// SUT CUSTOM FIELDS
     	// ***************
    	
    	// --------------------- 
    	// BOOLEAN CUSTOM FIELDS
    	// ---------------------
     	// debug
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "adding SUT's boolean custom fields...");
       	// The custom field queries use sutId, so the SUT details must be parsed first; moving this
       	// block above them would query with sutId 0.
       	tmpString = RestTestDatabase.getSutBooleanCustomFields(""+sutId);
       	Hashtable sutBooleanCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(tmpString);
       	// return the vector in the global SUT hashtable => key SUT Id -> value vector of custom fields
       	sutBooleanCustomFieldsVector = (Vector) sutBooleanCustomFieldsHashtable.get(sutId);
       	System.out.println("- - - sutBooleanCustomFieldsVector = "+sutBooleanCustomFieldsVector);

     	// --------------------- 
    	// INTEGER CUSTOM FIELDS
    	// ---------------------
    	// debug
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "adding SUT's integer custom fields...");
       	tmpString = RestTestDatabase.getSutIntegerCustomFields(""+sutId);
       	Hashtable sutIntegerCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(tmpString);
       	// return the vector in the global SUT hashtable => key SUT Id -> value vector of custom fields
       	sutIntegerCustomFieldsVector = (Vector) sutIntegerCustomFieldsHashtable.get(sutId);
       	System.out.println("- - - sutIntegerCustomFieldsVector = "+sutIntegerCustomFieldsVector);

     	// --------------------- 
    	// STRING CUSTOM FIELDS
    	// ---------------------
       	// debug
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "adding SUT's string custom fields...");
       	tmpString = RestTestDatabase.getSutStringCustomFields(""+sutId);
       	Hashtable sutStringCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(tmpString);
       	// return the vector in the global SUT hashtable => key SUT Id -> value vector of custom fields
       	sutStringCustomFieldsVector = (Vector) sutStringCustomFieldsHashtable.get(sutId);       	
       	System.out.println("- - - sutStringCustomFieldsVector = "+sutStringCustomFieldsVector);
       	
     	// --------------------- 
    	// HMTL CUSTOM FIELDS
    	// ---------------------
       	// debug
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "adding SUT's html custom fields...");
       	tmpString = RestTestDatabase.getSutHtmlCustomFields(""+sutId);
       	Hashtable sutHtmlCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(tmpString);
       	// return the vector in the global SUT hashtable => key SUT Id -> value vector of custom fields
       	sutHtmlCustomFieldsVector = (Vector) sutHtmlCustomFieldsHashtable.get(sutId);       	
       	System.out.println("- - - sutHtmlCustomFieldsVector = "+sutHtmlCustomFieldsVector);
       	
     	// --------------------- 
    	// STRING CHOICE CUSTOM FIELDS
    	// ---------------------
       	// debug
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "adding SUT's string choice custom fields...");
       	tmpString = RestTestDatabase.getSutStringChoiceCustomFields(""+sutId);
       	Hashtable sutStringChoiceCustomFieldsHashtable = CConversionUtils.jsonHashtableToIntegerCNameAndValueHashtable(tmpString);
       	// return the vector in the global SUT hashtable => key SUT Id -> value vector of custom fields
       	sutStringChoiceCustomFieldsVector = (Vector) sutStringChoiceCustomFieldsHashtable.get(sutId);       	
       	System.out.println("- - - sutStringChoiceCustomFieldsVector = "+sutStringChoiceCustomFieldsVector);       	
       	
     	// --------------------- 
    	// ATTACHMENTS
    	// ---------------------
       	// debug
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "adding session's attachments...");
     	tmpString = RestTestDatabase.getSessionAttachments(""+campaignSessionId);
     	System.out.println("- - - session atachments = "+tmpString);
     	campaignSessionAttachments = CConversionUtils.jsonObjectsToIdAndNameVector(tmpString);
     	
     	
     	// --------------------- 
    	// ASSETS
    	// ---------------------
       	// debug
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "adding session's assets...");
     	tmpString = RestTestDatabase.getSessionAssets(""+campaignSessionId);
     	System.out.println("- - - session assets = "+tmpString);
     	Hashtable campaignSessionAssetsHashtable = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(tmpString);
     	// return the vector in the global session assets hashtable => key Session Id -> value vector of assets
     	campaignSessionAssets = (Vector) campaignSessionAssetsHashtable.get(campaignSessionId); 
     	System.out.println("- - - campaignSessionAssets = "+campaignSessionAssets);
     	
    	// ***************
    	// FOLDER PATH   *
     	// ***************
       	// debug
     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "preparing folder path...");
    	// this function prepares a folder path for the current agent use
       	CAgentUtils.prepareFolderPath();

       	// ***************
    	// SESSION TESTCASE NUMBER
    	// ***************
 
       	//initialize number of session test cases 
       	nbSessionTestcase =0;
       	// All categories go into one category session, so nbCategory counts categories and not
       	// category sessions; a null id vector throws here.
       	nbCategory = _categoryIdVector.size();

     	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "building category sessions...");
        
        // create the category session vector and the category session data vector
     	categorySessionDataVector = new Vector(1);
        categorySessionVector = new Vector(1);

        // create a category session - for the moment, only one!!
        CCategorySessionData categorySessionData = new CCategorySessionData (_categoryIdVector,_categoryNameVector,globalSessionData,campaignSessionId,sessionName,scheduled,selfService,selfServiceTests,onlyNotExecuted);
        // The category session receives this object before the constructor finishes, so
        // globalThreadState and agentVector are still null at that point; anything it reads from
        // this during construction sees only the fields assigned above.
        CCategorySession categorySession = new CCategorySession (this,categorySessionData);
        // add the items to their respective vectors
        categorySessionDataVector.add(categorySessionData);
        categorySessionVector.add(categorySession);

        
        // initiliaze the global thread state
        globalSessionData.getProgress ().setTotal(nbSessionTestcase);
        globalThreadState = new CThreadState ("category thread",(short) 1);

	    // get a vector on all agents related to the current session
	    if (selfService)
	    {
	    	agentVector = new Vector ();
	    	// In self-service, the only agent is this one, so stop() sends remote terminate
	    	// requests to this agent alone; AppContext.agentId must be a numeric string.
	    	agentVector.add (Integer.parseInt(AppContext.agentId));
	    }	
	    else {
	    	// Otherwise, the agent list is the set of agents that the database links to this
	    	// session.
	    	agentVector = CConversionUtils.jsonIdListToIntegerVector(RestTestDatabase.getSessionAgents(""+campaignSessionId),"object");	    	
	    }
	}
	
	/**
	 * Start branches on the database state: "5" for the first agent, "2" for the next agents, "3"
	 * for a resumption and "4" for a re-run; any other state only logs a warning.
	 */
	@Override
	public void start () {
		// the category notifier watches the categories and ends the session when they all ended
		new CCategoryNotifier(this).start();
		// Self-service starts at once, skipping the database state check and the global thread
		// wake-up below.
		if (selfService) {
			// - - - start callback
	        ((CCategorySession) categorySessionVector.get(0)).start ();
		}
		else 
		{
			// get the campaign session state
			String tmpState = RestTestDatabase.getSessionState(""+campaignSessionId);
	        
	        // ----------------
	        // 1st EXPLICIT AGENT
	        // ----------------		
	        if (tmpState.equals("5")) {
	
	        	// log
	        	CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "starting test campaign (first agent)...");
	        	
	        	// save the local time as the start date in the database
	        	String startDate = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
	        	// The start date is written only in this first-agent branch, so agents that join
	        	// later in state "2" keep the first agent's date.
	        	RestTestDatabase.setDateField (""+campaignSessionId, startDate,"table_sess","campaign_session_id","campaign_session_startDate");
	        	
	        	// start the first category session
	        	((CCategorySession) categorySessionVector.get(0)).start ();
	        	
	        	
	            //start up global thread
	    	   	synchronized (globalThreadState) {
	            	// notify must be called while holding the monitor of globalThreadState, or it
	            	// throws IllegalMonitorStateException; it wakes at most one waiting thread.
	            	globalThreadState.setState ((short) 2);
	            	globalThreadState.notify();       
		        }									      
	        // ---------------
	        // NEXT AGENT(S)
	        // ---------------	        	
	        } else if (tmpState.equals("2")) {
							
				// log
				CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "starting test campaign (next agent(s))...");
				
				// start the first category session
	        	((CCategorySession) categorySessionVector.get(0)).start ();
	        	
	        	
	            //start up global thread
	    	   	synchronized (globalThreadState) {
	            	// Next agents start the category session the same way, but they do not touch
	            	// the start date or the session state.
	            	globalThreadState.setState ((short) 2);
	            	globalThreadState.notify();       
		        }									      
	        // ---------------
	        // OR RESUMPTION
	        // ---------------	        	
	        } 
			else if (tmpState.equals("3")) {
		
				// log
				CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "resuming test campaign...");
				
				// reset the session state in the database
		        RestTestDatabase.setSessionState(""+campaignSessionId,"2");
		        					        
	            // - - - resume callback to category test session
	        	((CCategorySession) categorySessionVector.get(0)).resume ();
	        	
	            //start up global thread
	    	   	synchronized (globalThreadState) {
	            	// Resumption calls resume rather than start on the category session; the state
	            	// has already been set back to "2" so later agents take the next-agent path.
	            	globalThreadState.setState ((short) 2);
	            	globalThreadState.notify();       
		        }									      
	        } 
			
	        // ---------------
	        // OR RE-RUN
	        // ---------------
			
			else if (tmpState.equals("4")) {
		
				// log
				CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "restarting test campaign...");
				
				// reset the session state in the database
		        RestTestDatabase.setSessionState(""+campaignSessionId,"2");
		        					        		        					        
			        // - - - start callback
	        	((CCategorySession) categorySessionVector.get(0)).start ();
			        	
		        //start up global thread
		    	   	synchronized (globalThreadState) {
		            	// Re-run also sets the state back to "2" first, then calls start again on
		            	// the category session.
		            	globalThreadState.setState ((short) 2);
		            	globalThreadState.notify();       
			        }     									      
		        }// other state - UNKNOWN      
	        else {
		        	
		        // warning
				CTraceUtils.trace ((short) 2,AppContext.traceLog,true,"[sess fact     ]  ", "couldn't start a test campaign: currently in "+tmpState+" state)...");
		        	
				}
		}
	}

	/**
	 * Pause writes the state to the database before it pauses the category session and the global
	 * thread.
	 */
	@Override
	public void pause () {

		// set the session state in the database
        RestTestDatabase.setSessionState(""+campaignSessionId, "3");
	    
	    // - - - pause callback to category test session
		((CCategorySession) categorySessionVector.get(0)).pause ();

	    // global thread - pause
			synchronized (globalThreadState) {						
	        	globalThreadState.setState ((short) 3);
	        	globalThreadState.notify();			
			}
	}	
	
	/**
	 * Stop works in order: first it stops every local instance session, then it marks the stop,
	 * then it asks remote agents to terminate, and last it forces the session state.
	 */
	@Override
	public void stop () {

		// log
		CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"[sess fact     ]  ", "global session: stopping global test campaign...");
		
		// get the list of agent session from the category tread
        Vector agentSessionVector = ((CCategorySession) categorySessionVector.get(0)).getAgentSessionVector();
        
        // for each agent session
        for (int j=0;j<agentSessionVector.size();j++) {
        	
            // stop every instance session of this agent session
        	Vector instanceSessionVector = ((CAgentSession) agentSessionVector.get(j)).getInstanceSessionVector();
        	// Only instance sessions already in the vectors are stopped; any added after this loop
        	// are not reached.
        	for (int h=0;h<instanceSessionVector.size();h++) {
        		((CInstanceSession) instanceSessionVector.get(h)).stop ();
        	}        	
		}
        
	    // update local request
	    stopRequested = true;
	    
	    // update
		for (int j=0;j<agentVector.size();j++)
		{							
			// get agent Id
			String tmpAgentId = ""+agentVector.get(j);
			
			// get agent status
			if (RestTestDatabase.getAgentStatus(""+campaignSessionId,tmpAgentId).equals("1"))
			{		
		
				// log
				CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"#cat ses thread#  ", "SENDING A REQUEST TO TERMINATE TO REMOTE AGENT "+tmpAgentId+"...");
				
				// request the termination of the agent test execution
				RestTestDatabase.setAgentRequest(""+campaignSessionId,tmpAgentId,"10");
			}
		}
		
		// state
        String campaignState=RestTestDatabase.getSessionState(""+campaignSessionId);
		// If the session is in state "5", "2" or "3", it is moved to "4", which start() treats as
		// a re-run.
		if (campaignState.equals("5") || campaignState.equals("2") || campaignState.equals("3"))
        {
			// log
			CTraceUtils.trace ((short) 3,AppContext.traceLog,true,"#cat ses thread#  ", "FORCE THE TERMINATION !");
			
			// reset the session state in the database
	        RestTestDatabase.setSessionState(""+campaignSessionId,"4");
            			
		} 		 
	}

	@Override
	public CGlobalSessionData getGlobalSessionData () { return globalSessionData; }
	@Override
	public Vector getCategorySessionVector () { return categorySessionVector; }
	@Override
	public Vector getCategorySessionDataVector () { return categorySessionDataVector; }
	@Override
    public int getSutId () { return sutId; }    
	@Override
	public String getSutName () { return sutName; }
	@Override
	public String getSutVersion() { return sutVersion; }
	@Override
	public int getParentFailedOption () { return parentFailedOption; }
	@Override
	public int getParentUnknownOption () { return parentUnknownOption; }
	@Override
    public short getPick () { return pick; }
	@Override
	public boolean isExecutedFromStudio () { return executedFromStudio; }
	@Override
	public boolean isScheduled () { return scheduled; }
	@Override
	public CThreadState getGlobalThreadState () { return globalThreadState; }
	@Override
	public int getNbCategory () { return nbCategory; }
	@Override
	public int getCampaignSessionId () { return campaignSessionId; }
	public String getContext () { return context; }
	public String getIntroduction () { return introduction; }
	public String getConclusion () { return conclusion; }
	@Override
	public long getNbSessionTestcase () { return nbSessionTestcase; }
	@Override
	public String getOperatorName () { return operatorName; }
	@Override
	public String getOperatorEmail () { return operatorEmail; }
	@Override
	public Vector getCcEmailVector () { return ccEmailVector; }
	@Override
	public String getSessionName () { return sessionName; }
	@Override
	public String getCurrentAgentId () { return currentAgentId; }
	@Override
	public Vector getAgentVector () { return agentVector; }
	/**
	 * Each custom field getter returns null when the SUT had no entry of that kind.
	 */
	public Vector getSutBooleanCustomFieldsVector() { return sutBooleanCustomFieldsVector; }
	public Vector getSutIntegerCustomFieldsVector() { return sutIntegerCustomFieldsVector; }
	public Vector getSutStringCustomFieldsVector() { return sutStringCustomFieldsVector; }
	public Vector getSutHtmlCustomFieldsVector() { return sutHtmlCustomFieldsVector; }
	public Vector getSutStringChoiceCustomFieldsVector() { return sutStringChoiceCustomFieldsVector; }
	/**
	 * The attachments are built from the reply as id and name pairs.
	 */
	public Vector getCampaignSessionAttachments () { return campaignSessionAttachments; }
	public Vector getCampaignSessionAssets () { return campaignSessionAssets; }
	@Override
	public boolean isSelfService() { return selfService; }
	@Override
	public Vector getSelfServiceTests() { return selfServiceTests; }
		
	@Override
    public void setSutId(int _sutId) { sutId = _sutId; }    
	@Override
	public void setSutName(String _sutName) { sutName = _sutName; }
	@Override
	public void setSutVersion(String _sutVersion) { sutVersion = _sutVersion; }
	/**
	 * Adds to the running count only; the progress total was set once in the constructor and is
	 * not updated here.
	 */
	@Override
	public void incrementCategoryTestcase(long _number){ nbSessionTestcase += _number; }
	@Override
	public boolean isForcedLauncher () { return forcedLauncher; }
	/**
	 * Changing this after construction does not rebuild agentVector, operatorName or
	 * operatorEmail, which were chosen from the constructor value.
	 */
	@Override
	public void setSelfService(boolean selfService) { this.selfService = selfService; }
	/**
	 * Replaces the reference only; the category session data built in the constructor keeps the
	 * vector it was given.
	 */
	@Override
	public void setSelfServiceTests(Vector selfServiceTests) { this.selfServiceTests = selfServiceTests; }

	public boolean isOnlyNotExecuted() {
		return onlyNotExecuted;
	}
}
