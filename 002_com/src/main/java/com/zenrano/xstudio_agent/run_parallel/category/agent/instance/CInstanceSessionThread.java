/*
 * Runs one agent instance's share of a campaign session. A background worker builds a CTestTask,
 * and the task's constructor performs the whole run. The outer class caches session values when it
 * is constructed and holds the mutable run state that the task fills in: test results, parent
 * links, asset ids and the lists of not-executable and not-executed ids. The task loads
 * attributes, parameters and asset rules over REST, configures a launcher, presets testcases
 * blocked by asset rules and can drop testcases that were already executed. It then drives each
 * test through the launcher's preRun, run and postRun while keeping in step with other instances
 * and obeying pause and stop values on the shared instance thread state. Every exit path sets
 * finalizationCompleted, and most of them end in endExecution.
 */
package com.zenrano.xstudio_agent.run_parallel.category.agent.instance;

import acme.AppContext;
import acme.FailureEmailNotifier;
import acme.RestTestDatabase;

import com.zenrano.xagent.CTestExecution;
import com.zenrano.xagent.CTestcaseExecution;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.thread.COldSwingWorker;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.CResultsStats;
import com.zenrano.xcommon.type.descriptor.CIdAndNameDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio_agent.CRunUtils;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.run_common.category.agent.instance.IInstanceSessionThread;
import com.zenrano.xstudio_agent.run_common.IGlobalSession;
import com.zenrano.xstudio_agent.run_common.category.agent.instance.IInstanceSession;
import com.zenrano.xstudio_agent.run_common.category.agent.instance.IInstanceSessionData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * A test campaign thread.
*/

public class CInstanceSessionThread
	extends CThread
	implements IConstantsResults, IConstantsThread, IAgentConstants, IInstanceSessionThread
{
	/**
	 * Source of every cached value below. Its instance thread state object is also the monitor
	 * that the task locks, waits on and notifies for pause and stop handling.
	 */
	final IInstanceSession instanceSession;
	final IInstanceSessionData instanceSessionData;

	final IGlobalSession globalSession;
	/**
	 * When true, the "no more testcases" message is shown and endExecution skips reloading the
	 * results statistics.
	 */
	final boolean executedFromStudio;
	/**
	 * Read by shouldExecuteTest when a parent test failed: 1 runs the test anyway, 2 records it as
	 * failed, 3 records it as unknown, and any other value runs it after tracing an error.
	 */
	final int parentFailedOption;
	/**
	 * Read by shouldExecuteTest when a parent test is unknown: 1 runs the test, 2 records it as
	 * failed, 3 records it with status 6, and any other value runs it.
	 */
	final int parentUnknownOption;

	final int campaignSessionId;
	final String campaignSessionName;
	/**
	 * Selects the launcher through CRunUtils.getLauncher and, by exact name match, chooses between
	 * the GUI-driven manual route, the pause-free manual route and the automated route.
	 */
	protected String launcherJarName;
	/**
	 * Used together with the instance id as the key for the status queries, the synchronisation
	 * data and the results statistics.
	 */
	protected int categoryId;
	final int instanceCount;
	final int agentId;
	final int instanceId;
	final int instanceIndex;

	/**
	 * Given to every synchronisation helper. The code before the test loop treats 1 as
	 * synchronising on the first test id and 2 as synchronising on the first testcase id.
	 */
	final short instanceSynchronization;

	HashMap testResults; // key=test id (Integer), value=test status (Short)
	HashMap parentTestsMap; // key=test id (Integer), value=parent ids

	Vector assetIds; // list of asset ids available for running the tests
	Vector notExecutableTestIds; // list of testIds that are not executable because of the assets
	Vector notExecutableTestcaseIds; // list of testcaseIds that are not executable
	Vector reservedIds;
	Vector notExecutedTestcaseIds; // list of testcaseIds that are not executed yet

	/**
	 * Built in the constructor only for the instantiation trace, in the form category -> agent ->
	 * instance index, for example "Cat -> Agent1 -> 0".
	 */
	private final String traceLabel;

	/**
	 * Set by each return path of the task and by endExecution, and exposed through
	 * isFinalizationCompleted so that callers can see the session has been finalised.
	 */
	boolean finalizationCompleted = false;
	/**
	 * Chooses between the scheduled and the regular REST endpoints when the task loads test
	 * attributes and testcase parameters.
	 */
	boolean scheduled = false;

	/**
  Creates a new test campaign thread.
	@param instanceSession the instance session to run.
 */
	
	public CInstanceSessionThread(IInstanceSession instanceSession)
	{
		// Each value is read once, by walking from the instance session up to its agent, category
		// and global sessions, and is stored in a final field so that the task does not need to
		// walk the chain again.
		this.instanceSession = instanceSession;
		
		traceLabel = instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getCategoryName() + " -> " +
		             instanceSession.getAgentSession().getAgentSessionData().getAgentName() + " -> " +
		             instanceSession.getInstanceSessionData().getInstanceIndex();

		CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", ">>> Instanciating a new thread for " + traceLabel);
		
		// The global session is kept because the task reads context, introduction, conclusion, SUT
		// custom fields and the only-not-executed flag from it.
		this.globalSession = instanceSession.getAgentSession().getCategorySession().getGlobalSession();
		this.executedFromStudio = instanceSession.getAgentSession().getCategorySession().getGlobalSession().isExecutedFromStudio();
		this.scheduled = instanceSession.getAgentSession().getCategorySession().getGlobalSession().isScheduled();
		this.parentFailedOption = instanceSession.getAgentSession().getCategorySession().getGlobalSession().getParentFailedOption();
		this.parentUnknownOption = instanceSession.getAgentSession().getCategorySession().getGlobalSession().getParentUnknownOption();

		this.campaignSessionId = instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getCampaignSessionId();
		this.campaignSessionName = instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getCampaignSessionName();
		this.launcherJarName = instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getCategoryJarName();
		this.categoryId = instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getCategoryId();
		this.instanceCount = instanceSession.getAgentSession().getInstanceSessionDataVector().size(); // the number of instances executing the same campaign
		
		// Instance-level values come from the instance session data, not from the category,
		// because each instance of the same agent has its own id, index and synchronisation mode.
		this.instanceSessionData = instanceSession.getInstanceSessionData();
		this.agentId = instanceSessionData.getAgentSessionData().getAgentId();
		this.instanceId = instanceSessionData.getInstanceId();
		this.instanceIndex = instanceSessionData.getInstanceIndex();
		this.instanceSynchronization = instanceSessionData.getInstanceSynchronization();
	}
		
	
	/**
	Returns the data for the test case attachment.
 	@param attachmentId the test case attachment id.
 	@return the data for the test case attachment.
 	*/
	
	@Override
	public byte[] getTestcaseAttachmentContent(int attachmentId) {
		// The attachment id is passed to the REST call as its decimal string, so for example id 42
		// becomes "42".
		CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "- - - - -  GET TESTCASE ATTACHMENT CONTENT "+attachmentId);
		return RestTestDatabase.getAttachmentContent(""+attachmentId);				
	}	
	

	/**
	Does nothing.
	*/	
	
	@Override
	public void stop()
	{
	}


	/**
  Starts this agent instance thread: the test task is run by a background worker.
	*/

  @Override
  public void start()
  {
  	// The task is created inside construct(), which COldSwingWorker runs on its worker, so the
  	// whole run happens there and not on the calling thread; the returned task object is the
  	// worker's result.
  	CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "starting test campaign thread...");

    new COldSwingWorker() {
      @Override
      public Object construct() {
        return new CTestTask(CInstanceSessionThread.this);
      }
    }.start();
  }
  
  
	/** The configuration of the launcher of the run and the tests it runs: the category's. */
	protected org.w3c.dom.Node categoryConfNode() {
		// Read when the launcher is configured, before initialize is called on it.
		return instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getCategoryConfNode();
	}

	/**
	 * Returns the category's execution vector itself. The task removes entries from it in
	 * only-not-executed mode and passes it to the launcher and the synchronisation helpers, so
	 * changes are shared with the category data.
	 */
	protected Vector testExecutionVector() {
		return instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestExecutionVector();
	}

	/** Whether the run ends the instance (a run a category in the serial engine). */
	protected boolean isLastRun() {
		return true;
	}

	/** Runs the tests of the run through its launcher, in the calling thread. */
	protected void runTask() {
		new CTestTask(this);
	}

  @Override
  public boolean isFinalizationCompleted()
  {
  	// Reports the flag that the task sets once it has finalised the session or given up. It stays
  	// false while the run is in progress.
  	return finalizationCompleted;
  }

	
  /**
   * Does all of its work in its constructor, so creating an instance runs the whole session for
   * the owning thread and returns only when the run has ended.
   */
  static class CTestTask
  {
  	/**
  	 * The owning thread object, whose fields the task both reads as configuration and writes as
  	 * run state.
  	 */
  	final CInstanceSessionThread thread;
  	
		/**
		 * Runs the session in these stages: load data, get and configure the launcher, preset
		 * asset failures, optionally trim executed testcases, initialize the launcher, then either
		 * wait on the manual GUI or loop over tests and testcases. Stages must keep this order:
		 * presets write into testResults before shouldExecuteTest reads it, and the launcher must
		 * be configured before initialize.
		 */
		CTestTask(CInstanceSessionThread thread)
		{
			this.thread = thread;
		
			// Traces whether the task is running on the Swing event dispatch thread, which tells
			// apart the worker path from a direct runTask call.
			CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "==> CInstanceSessionThread (parallel) running from EDT: "+SwingUtilities.isEventDispatchThread());
			
			// session data
			int sutId = thread.instanceSession.getAgentSession().getCategorySession().getGlobalSession().getSutId();
			// The SUT values are read before the launcher exists because they are passed both to
			// its setters and to initialize.
			String sutName = thread.instanceSession.getAgentSession().getCategorySession().getGlobalSession().getSutName();
			String sutVersion = thread.instanceSession.getAgentSession().getCategorySession().getGlobalSession().getSutVersion();
			String operatorName = thread.instanceSession.getAgentSession().getCategorySession().getGlobalSession().getOperatorName();
			String operatorEmail = thread.instanceSession.getAgentSession().getCategorySession().getGlobalSession().getOperatorEmail();
			Vector ccEmailVector = thread.instanceSession.getAgentSession().getCategorySession().getGlobalSession().getCcEmailVector();
			
			// Maps from test id to a Vector of attribute values, parsed from the session's JSON.
			// preRun falls back to an empty Vector for tests that have no entry.
			HashMap testAttributes = CConversionUtils.jsonToHashmapTestAttributes(thread.scheduled 
					                                                                  ? RestTestDatabase.getScheduledTestAttributesJson(""+thread.campaignSessionId)
					                                                                  : RestTestDatabase.getTestAttributesJson(""+thread.campaignSessionId));
			// Maps from testcase id to its parameter values, used when each testcase runs.
			HashMap testcaseParams = CConversionUtils.jsonToHashmapTestcaseParams(thread.scheduled
                                                                  					  ? RestTestDatabase.getScheduledTestcaseParamsJson(""+thread.campaignSessionId)
                                                                  					  : RestTestDatabase.getTestcaseParamsJson(""+thread.campaignSessionId));
			HashMap requiredAssetsByTest = new HashMap();
			HashMap requiredAssetRule = new HashMap();
			// The asset lookups are made only when the category has test ids; otherwise both maps
			// stay empty.
			if(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestIdVector().size()>0) {
				// Required asset ids per test, queried with the category's test ids joined into
				// one delimited string.
				requiredAssetsByTest = CConversionUtils.jsonToHashmapIdIdArray(RestTestDatabase.getTestIdArrayJson(CConversionUtils.vectorToDelimitedString(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestIdVector())));
				// Asset rule per test id. The asset check casts each entry to CIdDescriptor and
				// reads its id without a null test, so the map needs an entry for every test in
				// the execution vector.
				requiredAssetRule = CConversionUtils.jsonToHashmapIdId(RestTestDatabase.getTestIdRuleJson(CConversionUtils.vectorToDelimitedString(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestIdVector())));
			}
			
			// The parsed table is keyed by campaign session id, and only this session's list of
			// asset descriptors is taken. A missing entry leaves assetIds empty.
			Vector assetDescriptors = (Vector) CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(
					                                                     RestTestDatabase.getAssetIdsJson(""+thread.campaignSessionId)).get(thread.campaignSessionId);
			thread.assetIds = new Vector();
			if (assetDescriptors != null) {
				for (CIdAndNameDescriptor descriptor : (Vector<CIdAndNameDescriptor>) assetDescriptors)
					thread.assetIds.add(descriptor.id);
			}
			// These lists are rebuilt on every run so that no ids are left over from an earlier
			// task on the same thread.
			thread.notExecutableTestIds = new Vector();
			thread.notExecutableTestcaseIds = new Vector();
			thread.reservedIds = new Vector();
			thread.notExecutedTestcaseIds = new Vector();

			short state;
			int testcaseId;
			int id;
			String canonicalPath;
			String name;
			
			// Filled by the preset consolidation and by every testcase result update, and read by
			// shouldExecuteTest to look up parent results.
			thread.testResults = new HashMap();

			// GET LAUNCHER

			CLauncher launcher = CRunUtils.getLauncher(thread.launcherJarName, thread.instanceSession); // this launcher will be used by XCA or XMA

			// Without a launcher, the state is set to 4 and waiters on the state object are
			// notified, so that anything waiting for the instance to end is released. This path
			// returns without endExecution, so progress and statistics are left unchanged.
			if (launcher == null) {
				synchronized (thread.instanceSession.getInstanceThreadState()) {
					thread.instanceSession.getInstanceThreadState().setState((short) 4);
					thread.instanceSession.getInstanceThreadState().notify();
				}

				thread.finalizationCompleted = true;

				CUtils.showErrorMessage(null, "couldn't run the session", "launcher <b>" + thread.launcherJarName + "</b> not found", 2);

				return;
			}
		
			// Gives the launcher a back reference to this thread, which is needed for callbacks
			// such as getTestcaseAttachmentContent.
			launcher.setXAgentInstanceThread(thread);
			launcher.setContext(thread.globalSession.getContext());
			launcher.setIntroduction(thread.globalSession.getIntroduction());
			launcher.setConclusion(thread.globalSession.getConclusion());
			launcher.setMaxSizeAttachments(AppContext.settings.getAttachmentsTestExecutionAttachmentMaxSize());

			// The category's configuration node, taken through an overridable method.
			launcher.setConfiguration(thread.categoryConfNode());

			launcher.setCampaignSessionAndInstanceId(thread.campaignSessionId, thread.campaignSessionName, thread.instanceId); // session id given so that it can be queried from XCA or XMA
			launcher.setSutId(sutId);
			launcher.setSutName(sutName);
			launcher.setSutVersion(sutVersion);
			launcher.setOperatorName(operatorName);
			launcher.setOperatorEmail(operatorEmail);
			launcher.setCcEmailVector(ccEmailVector);
			launcher.setRequirementType(AppContext.requirementType);
			launcher.setBugtrackingType(AppContext.bugtrackingType);
			launcher.setCampaignSessionAttachments(thread.instanceSession.getAgentSession().getCategorySession().getGlobalSession().getCampaignSessionAttachments());  			
			launcher.setCampaignSessionAssets(thread.instanceSession.getAgentSession().getCategorySession().getGlobalSession().getCampaignSessionAssets());
  		    	
			// missing testcases

			Vector testExecutionVector = thread.testExecutionVector();

			// Creates testcases that are missing for this launcher, raises the progress maximum by
			// their count and appends their ids to the category's testcase list. This happens
			// before setTestcaseIdVector is called below, so the launcher is given the extended
			// list.
			Vector missingTestcases = CRunUtils.createMissingTestcases_REST(testExecutionVector, launcher, thread.launcherJarName, thread.instanceSession);
			thread.instanceSessionData.getProgress().increaseMaximum(missingTestcases.size());
			thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseIdVector().addAll(missingTestcases);

			// user data

			launcher.setTestExecutionVector(testExecutionVector);
    	
			launcher.setTestIdVector(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestIdVector());
			launcher.setTestcaseIdVector(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseIdVector());
    	
			launcher.setTestIdTestcaseIdVectorHashmap(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestIdTestcaseIdVectorHashmap());

			launcher.setTestAttachmentsHashtable(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestAttachmentsHashtable()); 
			launcher.setTestAssetsHashtable(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestAssetsHashtable()); 

			// Each connector index from 0 to nbConnectors - 1 gets its own pair of defect tables,
			// one for other sessions and one for the current session.
			for (int i = 0; i < AppContext.connectors.nbConnectors; i++) {
				launcher.setTestDefectsInOtherSessionsHashtable(i, thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestDefectsInOtherSessionsHashtable(i)); 
				launcher.setTestDefectsInCurrentSessionHashtable(i, thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestDefectsInCurrentSessionHashtable(i)); 
			}

			launcher.setTestcaseAttachmentsHashtable(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseAttachmentsHashtable()); 
			launcher.setTestcaseMessageAttachmentsHashtable(thread.instanceSessionData.getTestcaseMessageAttachmentsHashtable());

			launcher.setTestPrerequisiteLinkedHashMap(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestPrerequisiteLinkedHashMap());	
			launcher.setTestDescriptionLinkedHashMap(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestDescriptionLinkedHashMap());
			launcher.setTestcaseDescriptionLinkedHashMap(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseDescriptionLinkedHashMap());

			launcher.setTestcaseStepsLinkedHashMap(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseStepsLinkedHashMap());
			launcher.setTestcaseEditorTypeLinkedHashMap(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseEditorTypeLinkedHashMap());
	
			launcher.setTestBooleanCustomFieldsHashtable(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestBooleanCustomFieldsHashtable());
			launcher.setTestIntegerCustomFieldsHashtable(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestIntegerCustomFieldsHashtable());
			launcher.setTestStringCustomFieldsHashtable(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestStringCustomFieldsHashtable());
			launcher.setTestHtmlCustomFieldsHashtable(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestHtmlCustomFieldsHashtable());
			launcher.setTestStringChoiceCustomFieldsHashtable(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestStringChoiceCustomFieldsHashtable());
	    	
			launcher.setTestcaseBooleanCustomFieldsHashtable(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseBooleanCustomFieldsHashtable());
			launcher.setTestcaseIntegerCustomFieldsHashtable(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseIntegerCustomFieldsHashtable());
			launcher.setTestcaseStringCustomFieldsHashtable(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseStringCustomFieldsHashtable());
			launcher.setTestcaseHtmlCustomFieldsHashtable(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseHtmlCustomFieldsHashtable());
			launcher.setTestcaseStringChoiceCustomFieldsHashtable(thread.instanceSession.getAgentSession().getCategorySession().getCategorySessionData().getTestcaseStringChoiceCustomFieldsHashtable());

			launcher.setSutBooleanCustomFieldsVector(thread.globalSession.getSutBooleanCustomFieldsVector());	
			launcher.setSutIntegerCustomFieldsVector(thread.globalSession.getSutIntegerCustomFieldsVector());	
			launcher.setSutStringCustomFieldsVector(thread.globalSession.getSutStringCustomFieldsVector());	
			launcher.setSutHtmlCustomFieldsVector(thread.globalSession.getSutHtmlCustomFieldsVector());	
			launcher.setSutStringChoiceCustomFieldsVector(thread.globalSession.getSutStringChoiceCustomFieldsVector());
			
			launcher.setTestAttributeValuesHashMap(testAttributes);
			launcher.setTestcaseParamValuesHashMap(testcaseParams);
							
			// GET ALL TESTCASE IDS ALREADY SET AS NOT_EXECUTABLE
			thread.notExecutableTestcaseIds = CConversionUtils.jsonIdListToIntegerVector(RestTestDatabase.getTestcaseIdsByStatusJson(""+thread.campaignSessionId, ""+thread.categoryId, ""+thread.instanceId, "4"));
			CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "#cat ses thread#  ", "Testcases currently set as NOT_EXECUTABLE (before checking the asset rules): " + thread.notExecutableTestcaseIds);
			launcher.setNotExecutableTestcaseIdVector(thread.notExecutableTestcaseIds);

			// update the result of the TESTCASES DEPENDING ON ASSET RULES
			for (int i = 0; i < testExecutionVector.size(); i++) {
				// Declared but never read in the asset loop.
				int checked = 0;

				CTestExecution execution = (CTestExecution) testExecutionVector.get(i);
				id = execution.getId();
				Vector testcaseExecutionVector = execution.getTestcaseExecutionVector();
				
				CTraceUtils.trace((short) 4, AppContext.traceConfig, true, "#cat ses thread#  ", "checking if test " + id + " is executable in regards to asset rules...");
				
				// A test with no required-asset entry is checked against an empty list of required
				// assets.
				CIdArrayDescriptor descriptor = (CIdArrayDescriptor)requiredAssetsByTest.get(id);
				// The available asset ids are copied into a new ArrayList for the check, so the
				// helper cannot alter assetIds.
				if (CRunUtils.isTestExecutableInRegardsToAssetRules(
						 descriptor != null ? descriptor.idArray : new ArrayList(), 
						 new ArrayList(thread.assetIds),
					   (short)((CIdDescriptor)requiredAssetRule.get(id)).id) == false) {

					CTraceUtils.trace((short) 2, AppContext.traceConfig, true, "#cat ses thread#  ", "presetting the test " + id + " as NOT_EXECUTABLE (missing required assets)...");
					
					// Marking the test id makes the main loop skip this test without calling
					// preRun.
					thread.notExecutableTestIds.add(id);
					
					for (int j = 0; j < testcaseExecutionVector.size(); j++) {
						testcaseId = ((CTestcaseExecution) testcaseExecutionVector.get(j)).getId();
						
						CTraceUtils.trace((short) 2, AppContext.traceConfig, true, "#cat ses thread#  ", "presetting the testcase " + testcaseId + " as NOT_EXECUTABLE (missing required assets)...");
						// Marking each testcase as well makes the testcase loop skip it if the
						// test is ever reached.
						thread.notExecutableTestcaseIds.add(testcaseId);

						// add a message and save execution time
						Vector executionSteps = new Vector();
						executionSteps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 4, "Not executable because the test or the session is [b]missing some required assets[/b])."));
						
						// Writes a status 4 result with one explanatory execution step for each
						// testcase of the blocked test, using the current time.
						CRunUtils.updateTestcaseResultInDatabase_REST(thread.campaignSessionId, thread.instanceId, new CReturnStatus((short) 4, executionSteps),
								testcaseId, CCalendarUtils.getTimezonedInstance().getTimeInMillis());
					}
					
					// consolidate the testcase results at test level
					
					CTraceUtils.trace((short) 2, AppContext.traceConfig, true, "#cat ses thread#  ", "consolidating presets at test " + id + " level...");
					
					// Consolidation at test level writes into testResults, so child tests of this
					// blocked test see its result in shouldExecuteTest.
					CRunUtils.consolidateTestcaseResults_REST(
							thread.campaignSessionId,
							thread.instanceId,
							CCalendarUtils.getTimezonedInstance().getTimeInMillis(),
							id,
							thread.testResults);
				}
			}

			CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "#cat ses thread#  ", "Testcases currently set as NOT_EXECUTABLE (after checking the asset rules): " + thread.notExecutableTestcaseIds);

			// onlyNotExecuted - we have to remove the testcase that are already executed
			if (thread.globalSession.isOnlyNotExecuted()) {
				// The ids with status "0" are the testcases not executed yet. Every other testcase
				// is removed from the execution vector in place.
				thread.notExecutedTestcaseIds = CConversionUtils.jsonIdListToIntegerVector(RestTestDatabase.getTestcaseIdsByStatusJson(""+thread.campaignSessionId, ""+thread.categoryId, ""+thread.instanceId, "0"));
							
				// Example: test A holds testcases 5 and 6, and only 6 is not executed. Testcase 5
				// is removed and j is decremented so that 6 is not skipped, and A is kept. A test
				// with no testcase left, or with none to begin with, is removed and i is
				// decremented in the same way.
				for (int i = 0; i < testExecutionVector.size(); i++) {
					boolean executed = false;

					Vector testcaseExecutionVector = ((CTestExecution) testExecutionVector.get(i)).getTestcaseExecutionVector();
					for (int j = 0; j < testcaseExecutionVector.size(); j++) {
						testcaseId = ((CTestcaseExecution) testcaseExecutionVector.get(j)).getId();
						
						if (thread.notExecutedTestcaseIds.contains(testcaseId) == true) {
							executed = true; //  we cannot remove directly the test because it may contain a testcase to be run
						} else {
							CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "removing testcase " + testcaseId + " from execution vector");
							testcaseExecutionVector.remove(j);
							j--;
						}
					}
						
					if (executed == false) {
						CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "removing parent test from execution vector");
						testExecutionVector.remove(i);
						i--;
					}
				}
			}

			// no test left to run
			if (testExecutionVector.size() == 0) {
				CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "-----------------------------------------------------------------");
				CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "THERE IS NO TEST TO RUN IN THIS SESSION/CATEGORY/AGENT/INSTANCE !");
				CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "-----------------------------------------------------------------");

				// The message is shown only when the run was started from the studio; otherwise
				// the run ends silently apart from the traces.
				if (thread.executedFromStudio == true) {
					CUtils.showErrorMessage(null, "Execution of the testcases not yet executed", "GOOD NEWS !", "There is no more testcases to run with the launcher <b>" +
					                        thread.launcherJarName + "</b> in this session", 2);
				}
      			
				thread.finalizationCompleted = true;

				launcher = null;
				endExecution();
				return;
			}
	
			// clear the session message attachments
	
			CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "clearing session message attachments...");
					
			// Clears attachments left from an earlier session before the launcher's initialize
			// runs.
			launcher.clearSessionMessageAttachments();

			// call "XCA/XMA.init"
	
			if (launcher.initialize(sutId, sutName, sutVersion).getResult() != 1) {
				// finalize the session

				CRunUtils.finalizeSession_REST(
						thread.campaignSessionId,
						thread.instanceId,
						testExecutionVector,
						thread.testResults);
					
				thread.finalizationCompleted = true;

				// delete synchronization data

				int deletedSyncCount = RestTestDatabase.deleteSynchronizationData(""+thread.instanceId, ""+thread.categoryId);
				// The delete call returns how many synchronisation rows were removed, and the
				// trace is written only when at least one row was.
				if (deletedSyncCount > 0) {
					CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", deletedSyncCount + " deleted synchronization data");  
				}
      			
				launcher.terminate();
				
				// upload the session message attachments
				
				CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "getting session message attachments...");
	
				// Session attachments are uploaded to the campaign session and then deleted from
				// the launcher, but only when the list is non-null and non-empty.
				Vector sessionMessageAttachments = launcher.getSessionMessageAttachments();
				
				if (sessionMessageAttachments != null && sessionMessageAttachments.size()>0) {
					CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "uploading attachments to campaign session id " + thread.campaignSessionId + "...");

					CRunUtils.uploadSessionMessageAttachmentsToDatabase_REST(
							sessionMessageAttachments,
							thread.campaignSessionId);

					CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "deleting attachments...");

					launcher.deleteSessionMessageAttachments();
				}
					
				launcher = null;
				endExecution();
				return;
			}
    	    	
			// Only read in the final warning check below and never changed.
			boolean notReady = false;
    	
			// These three manual launchers record results through their own GUI: the task shows
			// it, polls every 400 ms until the launcher is ready to be finalised, and then
			// finalises. None of the test loop below runs for them.
			if ((thread.launcherJarName.equals("tabular_manual.jar") || thread.launcherJarName.equals("tabular_step_manual.jar") || thread.launcherJarName.equals("tree_step_manual.jar"))) {
				launcher.displayGui(); // show GUI - test result editor window

				// wait for the user to finish with the test result editor window
				while (launcher.isReadyToBeFinalized() == false) CUtils.sleep(400L);

				CRunUtils.finalizeSession_REST(
						thread.campaignSessionId,
						thread.instanceId,
						testExecutionVector,
						thread.testResults);

				thread.finalizationCompleted = true;

				launcher.terminate();

				CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "getting session message attachments...");

				Vector sessionMessageAttachments = launcher.getSessionMessageAttachments();

				if (sessionMessageAttachments != null && sessionMessageAttachments.size() > 0) {
					CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "uploading attachments to campaign session id " + thread.campaignSessionId + "...");

					CRunUtils.uploadSessionMessageAttachmentsToDatabase_REST(sessionMessageAttachments,
					                                                         thread.campaignSessionId);

					CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "deleting attachments...");

					launcher.deleteSessionMessageAttachments();
				}

				launcher = null;
				endExecution();
			} else {
				// The SUT is registered on the server only when the launcher asks for it, which
				// may replace the global session's SUT id, name and version.
				if (launcher.getSutMustBeCreated() == true)
					registerSut(launcher, sutId);
						
				// get parent tests
						
				thread.parentTestsMap = CConversionUtils.jsonToHashmapIdIdArray(RestTestDatabase.getParentTestsJson());

				// setting synchronization data for the first test (1) or testcase (2)

				if (testExecutionVector.size() > 0) {
					// Mode 1 publishes the first test id. Mode 2 publishes the first testcase id
					// of the first test, or "0" when that test has no testcases.
					if (thread.instanceSynchronization == 1) {
						id = ((CTestExecution) testExecutionVector.get(0)).getId();
						RestTestDatabase.setSynchronizationData(""+thread.instanceId, ""+thread.categoryId, ""+id);
					} else if (thread.instanceSynchronization == 2) {
						if (((CTestExecution) testExecutionVector.get(0)).getTestcaseExecutionVector().size() > 0) {
							testcaseId = ((CTestcaseExecution) ((CTestExecution) testExecutionVector.get(0)).getTestcaseExecutionVector().get(0)).getId();
							RestTestDatabase.setSynchronizationData(""+thread.instanceId, ""+thread.categoryId, ""+testcaseId);
						} else {
							RestTestDatabase.setSynchronizationData(""+thread.instanceId, ""+thread.categoryId, "0");
						}
					}
				}
						
				// Blocks until this instance may start under the synchronisation mode, and watches
				// the shared state object meanwhile.
				CRunUtils.waitSynchroInstance_REST(thread.instanceSession.getInstanceThreadState(), thread.instanceSynchronization, thread.campaignSessionId, thread.categoryId, thread.instanceId);
			    	
				// testPos can be moved backwards inside the loop by the "back" results. It is
				// decremented by 2, so that the loop's increment lands one test earlier.
				for (int testPos = 0; testPos < testExecutionVector.size(); testPos++) {
					// A negative position comes from going back from the first test: for example
					// testPos 0 becomes -2, the increment gives -1, and this line sets it to 0, so
					// the first test runs again.
					if (testPos < 0) testPos = 0;

					if (testPos >= testExecutionVector.size()) { // there is no more test to execute
						testPos = testExecutionVector.size() - 1;
					}

					// start time of the test
					Calendar calendar = CCalendarUtils.getTimezonedInstance();
							
					CTestExecution execution = (CTestExecution) testExecutionVector.get(testPos);
					id = execution.getId();
					canonicalPath = execution.getCanonicalPath();
					name = execution.getName();
					String additionalInfo = execution.getAdditionalInfo();

					// SINCE THE TESTS ARE DYNAMICALLY SET AS NOT EXECUTABLE
					// WE SHALL CHECK THIS JUST BEFORE THE EXECUTION OF THE
					// TEST
							
					if (thread.notExecutableTestIds.contains(id)) {
						CTraceUtils.trace((short) 2, AppContext.traceConfig, true, "#cat ses thread#  ", "skipping test " + id + " (already set as NOT_EXECUTABLE)...");
						continue;
					}
							
					// check (dynamically) if the test (and parents) should be executed or not
							
					if (shouldExecuteTest(id, execution, launcher) == false) {
						CRunUtils.setNextTestSyncIfNecessary_REST(thread.instanceSynchronization, thread.instanceId, thread.categoryId, testExecutionVector, testPos);
						continue; // take next test
					}
							
					// ok.. we have to run this test !

					CRunUtils.waitSynchroTest_REST(thread.instanceSession.getInstanceThreadState(), thread.instanceSynchronization, thread.campaignSessionId, thread.categoryId, id, thread.instanceCount);

					CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "clearing test message attachments...");
      					
					CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "==> executing test " + id + ":" + canonicalPath + ":" + name + "...");
	              
					Vector testcaseExecutionVector = execution.getTestcaseExecutionVector();
					int testcaseCount = testcaseExecutionVector.size();
								
					// preRun receives the test's attribute values, or an empty Vector when there
					// are none. A result of 1 lets the testcases run; other results are handled in
					// the else branch.
					CReturnStatus returnStatus = launcher.preRun(id, canonicalPath, name, testAttributes.get(id)!=null ? (Vector)testAttributes.get(id) : new Vector(), additionalInfo); // additionalInfo is used for custom launcher (specialization)
							
					if (returnStatus.getResult() == 1) {
						new CReturnStatus((short) 0);

						if (testcaseCount > 0) {
							CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", testcaseCount + " testcase(s) to execute !");

							// Like testPos, testcasePos is moved by the result codes 11 and 12.
							// Negative values are reset to 0 on the next pass.
							for (int testcasePos = 0; testcasePos < testcaseCount; testcasePos++) {
								if (testcasePos < 0) testcasePos = 0;

								if (testcasePos >= testcaseCount) { // there is no more testcase to execute
									testcasePos = testcaseCount - 1;
								}

								CTestcaseExecution testcaseExecution = (CTestcaseExecution)testcaseExecutionVector.elementAt(testcasePos);
								testcaseId = testcaseExecution.getId();
								int index = testcaseExecution.getIndex(); 
								String testcaseName = testcaseExecution.getName();
								String testcaseAdditionalInfo = testcaseExecution.getAdditionalInfo();

								// SINCE THE TESTCASES ARE DYNAMICALLY SET AS NOT EXECUTABLE
								// WE SHALL CHECK THIS JUST BEFORE THE EXECUTION OF THE
								// TESTCASE
	      
								if (thread.notExecutableTestcaseIds.contains(testcaseId)) {
									CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "#cat ses thread#  ", "skipping testcase " + testcaseId + " (already set as NOT_EXECUTABLE)...");
									continue;
								}

								// Waits for this testcase's turn when the synchronisation mode
								// works at testcase level.
								CRunUtils.waitSynchroTestcase_REST(thread.instanceSession.getInstanceThreadState(), thread.instanceSynchronization, thread.campaignSessionId, thread.categoryId, testcaseId, thread.instanceCount);

								CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "==> executing testcase index " + index + " (id=" + testcaseId + ")...");

								// Only launchers outside the five manual names wait while the
								// session is paused; manual launchers go straight to the state
								// check.
								if (thread.launcherJarName.equals("tabular_manual.jar") == false &&
										thread.launcherJarName.equals("tabular_step_manual.jar") == false &&
										thread.launcherJarName.equals("tree_step_manual.jar") == false &&
										thread.launcherJarName.equals("manual.jar") == false &&
										thread.launcherJarName.equals("simple_manual.jar") == false) {
									// wait while the campaign session is paused
									synchronized (thread.instanceSession.getInstanceThreadState()) {
										// A single wait() releases the monitor until another
										// thread calls notify on the same state object. An
										// InterruptedException is traced and the task carries on.
										if (thread.instanceSession.getInstanceThreadState().getState() == 3) {
											CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "waiting for test execution to be unpaused...");
											try {                
												thread.instanceSession.getInstanceThreadState().wait();
											} catch (InterruptedException e) {
												CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "#cat ses thread#  ", "exception during wait()...");
											}
										}
									}
								}
				              	
								// test the current state
								synchronized (thread.instanceSession.getInstanceThreadState()) {
									// The state is read under the monitor so that a value written
									// by another thread under the same lock is seen.
									state = thread.instanceSession.getInstanceThreadState().getState();
								}
  								  	
								// State 4 stops the testcase loop. The state check after the loop
								// then ends the test and breaks out of the test loop as well.
								if (state == 4) {
									CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "skipping testcase execution (user stopped the campaign session)");
									break;
								}
				              	
								// A testcase runs only when the state is 2. With any other state
								// besides 4, nothing runs for this testcase, but the
								// synchronisation below still moves on.
								if (state == 2) {
									// clear the testcase message attachments

									CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "clearing testcase message attachments...");
	              					
									// Cleared before each run, so that failure emails and result
									// updates only carry attachments from this testcase.
									launcher.clearTestcaseMessageAttachments();

									Vector testcaseParamValues = testcaseParams.get(testcaseId)!=null ? (Vector)testcaseParams.get(testcaseId) : new Vector();

									CReturnStatus testcaseReturnStatus = launcher.run(
											id,
											canonicalPath,
											name,
											testcaseId,
											index,
											testcaseName,
											testcaseParamValues,
											testcaseAdditionalInfo); // additionalInfo is used for custom launcher (specialization)

									// Result 10 goes back one test. For example, testPos 3 becomes
									// 1 and the test loop's increment gives 2; the break still
									// lets the current test reach postRun, the duration update and
									// the next-test synchronisation.
									if (testcaseReturnStatus.getResult() == 10) {
										// back to the previous test
										if (testPos >= 0) testPos = testPos - 2;

										break;
									}

									// Result 11 goes back one testcase: testcasePos 2 becomes 0,
									// and the continue's increment gives 1. The continue skips the
									// synchronisation step at the end of this pass.
									if (testcaseReturnStatus.getResult() == 11) {
										// back to the previous testcase
										if (testcasePos >= 0) testcasePos = testcasePos - 2;

										continue;
									}

									// Result 12 repeats the same testcase: the decrement and the
									// loop's increment cancel out. The synchronisation step is
									// skipped as well.
									if (testcaseReturnStatus.getResult() == 12) {
										// run the same testcase again
										if (testcasePos >= 0) testcasePos--;

										continue;
									}

									// Result 14 records nothing and goes straight to the
									// synchronisation step.
									if (testcaseReturnStatus.getResult() != 14) {
										// Result 15 moves the testcase synchronisation on from
										// this position and leaves the remaining testcases of the
										// test unrun.
										if (testcaseReturnStatus.getResult() == 15) {
											// skip the remaining testcases of this test
											CRunUtils.setNextTestcaseSyncIfNecessary_REST(thread.instanceSynchronization, thread.instanceId, thread.categoryId, testExecutionVector, testPos, testcaseExecutionVector, testcasePos);
											break;
										}

										// Result 13 only traces. No result is written for the
										// testcase, and the loop goes on to synchronisation.
										if (testcaseReturnStatus.getResult() == 13) {
											CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "#cat ses thread#  ", "pause result received !");
										} else {
											// The failure email is sent only when the setting is
											// on and the result is 2. It is built and sent before
											// the result is stored.
											if (AppContext.settings.isEmailNotificationPerFailedTestcaseEnabled() == true && testcaseReturnStatus.getResult() == 2) {
												Vector testcaseMessageAttachments = launcher.getTestcaseMessageAttachments();

												final String message = CRunUtils.buildTestcaseFailureReport(
														launcher,
														testcaseId,
														index,
														testcaseName,
														testcaseAdditionalInfo,
														thread.globalSession.getSessionName(),
														testcaseParamValues,
														testcaseReturnStatus);

												new FailureEmailNotifier(thread.globalSession.getOperatorEmail(),
												                         thread.globalSession.getCcEmailVector(), 
												                         testcaseMessageAttachments,
												                         message).send();
											}

											CTraceUtils.trace((short) 2, AppContext.traceConfig, true, "#cat ses thread#  ", "run() updating this testcase's result with " + CUtils.resultToString(testcaseReturnStatus.getResult()) + "...");

											// update the testcase result in the database

											CRunUtils.updateTestcaseResult_REST(
													thread.campaignSessionId,
													thread.instanceId,
													launcher,
													testcaseReturnStatus,
													CCalendarUtils.getTimezonedInstance().getTimeInMillis(),
													id,
													testcaseId,
													true,
													thread.testResults);
										}
									}
								}
				              	
								// synchronization after executing this testcase
		
								CRunUtils.setNextTestcaseSyncIfNecessary_REST(thread.instanceSynchronization, thread.instanceId, thread.categoryId, testExecutionVector, testPos, testcaseExecutionVector, testcasePos);
							} // end for each testcase
						} else {
							CTraceUtils.trace((short) 2, AppContext.traceConfig, true, "#cat ses thread#  ", "no testcase to execute !");
						}

						// The state is read again after all testcases, so that a stop during the
						// last testcase ends the test run too.
						synchronized (thread.instanceSession.getInstanceThreadState()) {
							state = thread.instanceSession.getInstanceThreadState().getState();
						}

						// On stop, the test is closed with postRun and its attachments are
						// uploaded before the test loop is left. Results are still finalised after
						// the loop.
						if (state == 4) {
							CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "skipping test execution (user stopped the campaign session)");

							launcher.postRun(id, canonicalPath, name); // end of test run

							CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "getting test message attachments...");

							CRunUtils.uploadTestMessageAttachments_REST(launcher, thread.campaignSessionId, id, thread.instanceId);
							break;
						}
					} else {
						// preRun result 10 goes back one test. Math.max keeps the value at -1 or
						// above, so going back from the first test (0 becomes -1, and the
						// increment gives 0) runs it again.
						if (returnStatus.getResult() == 10) {
							// back to the previous test
							testPos = Math.max(testPos - 2, -1);
							launcher.postRun(id, canonicalPath, name); // end of test run
                					  
							CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "getting test message attachments...");

							CRunUtils.uploadTestMessageAttachments_REST(launcher, thread.campaignSessionId, id, thread.instanceId);
							continue;
						}

						// preRun result 15 skips the whole test: it is closed, its attachments are
						// uploaded, and both testcase and test synchronisation move on before the
						// next test.
						if (returnStatus.getResult() == 15) {
							launcher.postRun(id, canonicalPath, name); // end of test run
                					  
							CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "getting test message attachments...");
	
							CRunUtils.uploadTestMessageAttachments_REST(launcher, thread.campaignSessionId, id, thread.instanceId);
	
							CRunUtils.setNextTestcaseSyncIfNecessary_REST(thread.instanceSynchronization, thread.instanceId, thread.categoryId, testExecutionVector, testPos);
							CRunUtils.setNextTestSyncIfNecessary_REST(thread.instanceSynchronization, thread.instanceId, thread.categoryId, testExecutionVector, testPos);
        							
							continue; // continue with the next test
						}

						// A preRun result of 13 only traces here; the pause wait below then
						// applies to launchers that are not manual.
						if (returnStatus.getResult() == 13) {
							CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "#cat ses thread#  ", "pause result received !");
						} else if (returnStatus.getResult() == 2) {
							long executionTimestamp = CCalendarUtils.getTimezonedInstance().getTimeInMillis();
							returnStatus.setResult((short) 2); // set all testcases to failed
	
							CTraceUtils.trace((short) 2, AppContext.traceConfig, true, "#cat ses thread#  ", "prerun() failed. updating all testcase's results with FAILURE...");
				  					
							// update testcase result
			    						
							for (int j = 0; j < testcaseCount; j++) {
								testcaseId = ((CTestcaseExecution) testcaseExecutionVector.elementAt(j)).getId();
		          			  	
								CRunUtils.updateTestcaseResult_REST(thread.campaignSessionId, thread.instanceId, launcher, returnStatus, executionTimestamp + 10*j, id, testcaseId, false, thread.testResults);
							}
                					  
							launcher.postRun(id, canonicalPath, name); // end of test run
                					  
							CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "getting test message attachments...");

							CRunUtils.uploadTestMessageAttachments_REST(launcher, thread.campaignSessionId, id, thread.instanceId);
	
							CRunUtils.setNextTestcaseSyncIfNecessary_REST(thread.instanceSynchronization, thread.instanceId, thread.categoryId, testExecutionVector, testPos);
							CRunUtils.setNextTestSyncIfNecessary_REST(thread.instanceSynchronization, thread.instanceId, thread.categoryId, testExecutionVector, testPos);
                					  
							continue; // continue with the next test
						}

						// Any other preRun result gets the same pause wait as a testcase, for
						// launchers outside the five manual names.
						if ((thread.launcherJarName.equals("tabular_manual.jar") || thread.launcherJarName.equals("tabular_step_manual.jar") || thread.launcherJarName.equals("tree_step_manual.jar") || thread.launcherJarName.equals("manual.jar") || thread.launcherJarName.equals("simple_manual.jar"))==false) {	
							synchronized (thread.instanceSession.getInstanceThreadState()) {
								if (thread.instanceSession.getInstanceThreadState().getState() == 3) {
									// wait for the campaign session to be continued
									CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "waiting for test execution to be unpaused...");
									try {                
										thread.instanceSession.getInstanceThreadState().wait();
									} catch (InterruptedException e) {
										CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "#cat ses thread#  ", "exception during wait()...");
									}
								}
							}
						}

						synchronized (thread.instanceSession.getInstanceThreadState()) {
							state = thread.instanceSession.getInstanceThreadState().getState();
						}

						// A stop found after a non-running preRun closes the test and leaves the
						// test loop, as the stop after the testcases does.
						if (state == 4) {
							CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "skipping test execution (user stopped the campaign session)");

							launcher.postRun(id, canonicalPath, name); // end of test run

							CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "getting test message attachments...");

							CRunUtils.uploadTestMessageAttachments_REST(launcher, thread.campaignSessionId, id, thread.instanceId);
							break;
						}
					} // end prerun() != RUN
							
					// Normal end of a test whose preRun returned 1, or any other result not
					// handled above. The test is closed, and its message attachments are uploaded.
					launcher.postRun(id, canonicalPath, name);

					CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "getting test message attachments...");

					CRunUtils.uploadTestMessageAttachments_REST(launcher, thread.campaignSessionId, id, thread.instanceId);
							
					long testDuration = 0;

					// execution time = TEST execution and waiting time (and not the sum of all testcase time)
							
					if (returnStatus.getResult() == 1 || returnStatus.getResult() == 2) {
						testDuration = CCalendarUtils.getTimezonedInstance().getTimeInMillis() - calendar.getTimeInMillis();
	
						// get the stored time value
						String stringTime = ""+id;
						// The estimated time is stored per test id, passed as its decimal string.
						long storedEstimatedTime = RestTestDatabase.getEstimatedTime(stringTime);
						System.out.println("- - - - storedEstimatedTime = "+storedEstimatedTime);
								
						CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "test duration - stored=" + storedEstimatedTime + " measured=" + testDuration);

						// smooth calculation
						if (storedEstimatedTime > 0) {
							// Smoothed estimate that weighs the stored value four to one against
							// the new measurement: stored 1000 and measured 2000 give (4000 +
							// 2000) / 5 = 1200.
							testDuration = ((4 * storedEstimatedTime) + testDuration) / 5;
							RestTestDatabase.saveEstimatedTime(stringTime, testDuration);
						} else {
							// With no positive stored value, the measured duration is saved as it
							// is.
							RestTestDatabase.saveEstimatedTime(stringTime, testDuration);
						}
					}

					// set the synchronization for the next test or not
							
					CRunUtils.setNextTestSyncIfNecessary_REST(thread.instanceSynchronization, thread.instanceId, thread.categoryId, testExecutionVector, testPos);
				} // end for each test

				// Also reached after a stop breaks out of the test loop, so results are finalised
				// in both cases.
				CRunUtils.finalizeSession_REST(
						thread.campaignSessionId,
						thread.instanceId,
						testExecutionVector,
						thread.testResults);

				// Set before terminate and the uploads, so isFinalizationCompleted already reports
				// true while the launcher is being shut down.
				thread.finalizationCompleted = true;

				launcher.terminate();

				CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "getting session message attachments...");

				Vector sessionMessageAttachments = launcher.getSessionMessageAttachments();

				if (sessionMessageAttachments != null && sessionMessageAttachments.size() > 0) {
					CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "uploading attachments to campaign session id " + thread.campaignSessionId + "...");

					CRunUtils.uploadSessionMessageAttachmentsToDatabase_REST(sessionMessageAttachments,
					                                                         thread.campaignSessionId);

					CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "deleting attachments...");

					launcher.deleteSessionMessageAttachments();
				}

				launcher = null;

				// delete synchronization data

				int deletedSyncCount = RestTestDatabase.deleteSynchronizationData(""+thread.instanceId, ""+thread.categoryId);
				if (deletedSyncCount > 0) {
					CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", deletedSyncCount + " deleted synchronization data");  
				}

				// The warning needs both the setting and notReady, which this code never sets to
				// true.
				if (AppContext.settings.isNotImplementedTestcaseNotificationEnabled() == true && notReady == true) { 
					CTraceUtils.trace((short) 2, AppContext.traceConfig, true, "#cat ses thread#  ", "at least one testcase was declared as not ready for manual/automated run !");
					CUtils.showErrorMessage(null, AppContext.terms.getTerm("warning.title.Not_ready_testcases"),
					                        AppContext.terms.getTerm("warning.content.Not_ready_testcases"), 2);
				}

				// Hands synchronisation on to the other instances, using this instance's index
				// among the agent's instance data.
				CRunUtils.setNextInstanceSyncIfNecessary(thread.instanceSynchronization, thread.instanceIndex, thread.categoryId, thread.instanceSession.getAgentSession().getInstanceSessionDataVector());
      		
				endExecution();
			}
		}

		/**
		 * Asks the server to find or create the SUT from the launcher's name and version. Only a
		 * positive id replaces the global session's SUT id, name and version, so a zero or
		 * negative id leaves them unchanged.
		 */
		private void registerSut(CLauncher launcher, int sutId) {
			int registeredSutId = RestTestDatabase.getOrCreateSutId(""+thread.campaignSessionId, ""+sutId, launcher.getSutName(), launcher.getSutVersion());
			if(registeredSutId > 0) {
				thread.instanceSession.getAgentSession().getCategorySession().getGlobalSession().setSutId(registeredSutId);
				thread.instanceSession.getAgentSession().getCategorySession().getGlobalSession().setSutName(launcher.getSutName());
				thread.instanceSession.getAgentSession().getCategorySession().getGlobalSession().setSutVersion(launcher.getSutVersion());
			}
		}

		/**
		 * Shared closing step for the no-test, failed-initialize, manual and normal paths. It does
		 * nothing unless isLastRun returns true; here it always does, but a subclass can return
		 * false.
		 */
		private void endExecution() {
			// the serial engine's thread runs a task a category: the instance ends with the last one
			if (!thread.isLastRun()) return;
			CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "ending test execution...");
			
			// Resets the progress display for the instance to zero.
			thread.instanceSessionData.getProgress().setCurrentValue(0L);

			// update the results stats when not executed from the studio

			if (thread.executedFromStudio == false) {
				// Results statistics are reloaded from the server only when the run was not
				// started from the studio.
				loadResultsStats();
			}
				
			// set the state to ENDED
  			
			synchronized (thread.instanceSession.getInstanceThreadState()) {
				// Sets state 4 and notifies one thread waiting on the state object, which releases
				// anyone blocked on the end of this instance.
				thread.instanceSession.getInstanceThreadState().setState((short) 4);
				thread.instanceSession.getInstanceThreadState().notify();
			}

			thread.finalizationCompleted = true;

			CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "*** forced garbage collection ***");
			// Asks the JVM for a garbage collection after the run, as the trace says.
			System.gc();
		}


		private void loadResultsStats() {
			// Loads the statistics for this session, category, agent and instance index, and
			// stores them on the instance session data.
			CResultsStats resultsStats = CConversionUtils.jsonToResultsStats(RestTestDatabase.getResultsStatsJson(""+thread.campaignSessionId, ""+thread.categoryId, ""+thread.agentId, ""+thread.instanceIndex));
    	
			thread.instanceSessionData.setResultsStats(resultsStats);
		}
		
		
		/**
		 * Decides whether a test may run from its ancestors' results in testResults. It returns
		 * false only after it has recorded a skip result for the test through skipTest_REST. The
		 * first failed ancestor decides at once through parentFailedOption; unknown ancestors are
		 * only noted, and parentUnknownOption is applied after all ancestors have been checked.
		 */
		private boolean shouldExecuteTest(int testId, CTestExecution execution, CLauncher launcher) {
			boolean parentUnknown = false;

			ArrayList allParents = new ArrayList();
			// Collects every ancestor of the test, not only its direct parents, into allParents by
			// following parentTestsMap.
			CRunUtils.getRecursivelyAllParents(thread.parentTestsMap, allParents, testId);
			CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "parents of " + testId + " are " + allParents);
			
			for (int i = 0; i < allParents.size(); i++) {
				int parentId = (Integer) allParents.get(i);
				short status = 1; // a parent without a result does not block the test
				try {
					// With no entry for the parent, casting null to Short and unboxing it throws,
					// and the catch keeps the default of 1. A parent without a result therefore
					// never blocks the test.
					status = (Short) thread.testResults.get(parentId);
				} catch (Exception e) {
					// no result for this parent: the default status is kept
				}

				// Example: ancestors 7 and 9, where 7 has status 6 and 9 has status 2. Ancestor 7
				// sets parentUnknown, and ancestor 9 then decides through parentFailedOption, so
				// the unknown option is never used.
				if(status == 2) {
					CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "at least one of the parent tests (" + parentId + ") has failed");

					switch (thread.parentFailedOption) {
						case 1:
							CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "using the parent failed option: executing test " + testId);
							return true;

						case 2:
							CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "using the parent failed option: set as failed test " + testId);

							CRunUtils.skipTest_REST(thread.campaignSessionId, thread.instanceId, testId, (short) 2, execution, launcher, thread.testResults);

							return false;

						case 3:
							CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "using the parent failed option: set as unknown test " + testId);

							CRunUtils.skipTest_REST(thread.campaignSessionId, thread.instanceId, testId, (short) 6, execution, launcher, thread.testResults);

							return false;

						default:
							CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "#cat ses thread#  ", "impossible to use the parent failed option");
					}
  				
					// Reached only through the default case of an unrecognised parentFailedOption;
					// the test runs.
					return true;
				} else if(status == 6) {
					CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "at least one of the parent tests (" + parentId + ") has the status unknown");
					// No return here, so a failed ancestor later in the list still takes
					// precedence over this unknown one.
					parentUnknown = true;
				}
			}

			// one parent is not known !
  		
			if(parentUnknown == true) {
				// Option 1 and unrecognised values fall through to running the test. Options 2 and
				// 3 record the test as failed or with status 6 and refuse it.
				switch (thread.parentUnknownOption) {
					case 1:
						CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "using the parent unknown option: executing test " + testId);
						break;

					case 2:
						CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "using the parent unknown option: set as failed test " + testId);

						CRunUtils.skipTest_REST(thread.campaignSessionId, thread.instanceId, testId, (short) 2, execution, launcher, thread.testResults);

						return false;

					case 3:
						CTraceUtils.trace((short) 3, AppContext.traceConfig, true, "#cat ses thread#  ", "using the parent unknown option: set as not executed test " + testId);

						CRunUtils.skipTest_REST(thread.campaignSessionId, thread.instanceId, testId, (short) 6, execution, launcher, thread.testResults);

						return false;

					default:
						CTraceUtils.trace((short) 1, AppContext.traceConfig, true, "#cat ses thread#  ", "impossible to use the parent unknown option");
				}
			}

			// Reached when no ancestor failed and either no ancestor was unknown or the unknown
			// option allows the run.
			return true;
		}
  }
}
