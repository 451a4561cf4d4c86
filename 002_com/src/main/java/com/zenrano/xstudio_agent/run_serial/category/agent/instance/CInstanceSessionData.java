package com.zenrano.xstudio_agent.run_serial.category.agent.instance;

import acme.RestTestDatabase;
import acme.AppContext;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CResultsStats;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstantsLogSettings;
import com.zenrano.xstudio_agent.IHasResultsStats;
import com.zenrano.xstudio_agent.run_common.CSessionData;
import com.zenrano.xstudio_agent.run_common.category.agent.instance.CInstance;
import com.zenrano.xstudio_agent.run_common.category.agent.instance.IInstanceSessionData;
import com.zenrano.xstudio_agent.run_serial.category.agent.CAgentSessionData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds one instance's result counters and progress. Every change is also pushed into the parent
 * agent session data, so the parent totals stay the sum of its instances.
 */
public class CInstanceSessionData
extends CSessionData
implements IConstantsResults, IAgentConstantsLogSettings, IHasResultsStats, IInstanceSessionData {

	private final int instanceId;
	private final int instanceIndex;
	private final short instanceSynchronization;
	private final int campaignSessionId;
	private final Hashtable testcaseMessageAttachmentsHashtable;


	/**
	 * CInstanceSessionData constructor.
	 * @param instance A reference to the instance data associated with this session data
	 * @param agentSessionData A reference to the parent session data of this session data
	 * @param campaignSessionId The campaign session id
	 * @param instanceActive The activity status of the instance
	 */
	public CInstanceSessionData(
			CInstance instance,
			CAgentSessionData agentSessionData,
			int campaignSessionId,
			boolean instanceActive){

		super(agentSessionData);
		// Additionnal trace
		CTraceUtils.trace(
				(short) 3,															// trace level
				AppContext.appName, 												// trace package
				true,
				"[cat sess data ]  ",
				">>> Instanciating an instance session data for instance "+instance.getInstanceIndex()+"...");			// message

		// Stores the instance data
		this.instanceId = instance.getInstanceId();
		this.instanceIndex = instance.getInstanceIndex();
		this.instanceSynchronization = instance.getInstanceSynchronization();

		// Stores the campaign session id
		this.campaignSessionId = campaignSessionId;
		
		CTraceUtils.trace(
				(short) 3,															// trace level
				AppContext.appName, 												// trace package
				true,
				"[cat sess data ]  ",
				"adding testcase message attachments to the testcase execution vector...");			// message

		Vector testcaseIdVector = agentSessionData.getCategorySessionData().getTestcaseIdVector();
  	
		// With no testcase ids the table stays empty and no REST request is made.
		if(testcaseIdVector.size()>0){
			// Builds a testcase hashtable
			testcaseMessageAttachmentsHashtable = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(
					RestTestDatabase.buildTestcaseJson(
							agentSessionData.getCampaignSessionId()+"",
							CConversionUtils.vectorToDelimitedString(testcaseIdVector))
					);
		}
		else{
			testcaseMessageAttachmentsHashtable = new Hashtable();
		}
	}


	/////////////////////////////////////////////////////
	// Inherited from the IHasResultsStats interface //
	/////////////////////////////////////////////////////


	/**
	 * Sets the test execution session results.
	 * @param resultsStats The statistics of test execution results data
	 */
	@Override
	public void setResultsStats(CResultsStats resultsStats){

		// First computes the diff between the variables
		int diffFailure        = (int)(resultsStats.getNbFailure()       -resultFailure.getResultNumber());
		// The differences must be taken before the setters below overwrite the stored numbers.
		// Each long difference is cast to int.
		int diffNotExecutable  = (int)(resultsStats.getNbNotExecutable() -resultNotExecutable.getResultNumber());
		int diffNotExecuted    = (int)(resultsStats.getNbNotExecuted()   -resultNotExecuted.getResultNumber());
		int diffIndefinite     = (int)(resultsStats.getNbIndefinite()    -resultIndefinite.getResultNumber());
		int diffSuccess        = (int)(resultsStats.getNbSuccess()       -resultSuccess.getResultNumber());

		// Sets the values
		resultFailure.setResultNumber(resultsStats.getNbFailure());
		resultNotExecutable.setResultNumber(resultsStats.getNbNotExecutable());
		resultNotExecuted.setResultNumber(resultsStats.getNbNotExecuted());
		resultIndefinite.setResultNumber(resultsStats.getNbIndefinite());
		resultSuccess.setResultNumber(resultsStats.getNbSuccess());

		// Also updates the number of tests executed
		progress.setCurrent(resultFailure.getResultNumber()+resultIndefinite.getResultNumber()+resultSuccess.getResultNumber());

		// Progress counts only failure, indefinite and success, not not-executable or
		// not-executed. Percentages are recomputed after progress so they use the new current
		// value.
		updatePercentages();

		// Now update the upwards variables
		if(diffFailure!=0){((CAgentSessionData)parentSessionData).incrementFailure(diffFailure);}
		// Only the changes reach the parent, and a change may be negative. Example: failure goes
		// from 3 to 5 and success from 4 to 2. The parent gets +2 failure and -2 success.
		if(diffNotExecutable!=0){((CAgentSessionData)parentSessionData).incrementNotExecutable(diffNotExecutable);}
		if(diffNotExecuted!=0){((CAgentSessionData)parentSessionData).incrementNotExecuted(diffNotExecuted);}
		if(diffIndefinite!=0){((CAgentSessionData)parentSessionData).incrementIndefinite(diffIndefinite);}
		if(diffSuccess!=0){((CAgentSessionData)parentSessionData).incrementSuccess(diffSuccess);}
		// Parent progress moves by the same three diffs that drive local progress. Example:
		// failure 1 to 2, success 4 to 6 and not-executed 0 to 3 add 3 to progress, not 6.
		if(diffFailure+diffIndefinite+diffSuccess!=0){((CAgentSessionData)parentSessionData).incrementProgress(diffFailure+diffIndefinite+diffSuccess);}
	}
	/**
	 * Updates the test execution session results.
	 * @param resultsStats The statistics of test execution results data
	 */
	@Override
	public void incrementResultsStats(CResultsStats resultsStats){

		// Computes the number of test executed
		int failureNumber           = resultsStats.getNbFailure();
		// Unlike setResultsStats, these counts are added to the stored ones, so applying the same
		// stats twice counts them twice.
		int notExecutableNumber     = resultsStats.getNbNotExecutable();
		int notExecutedNumber       = resultsStats.getNbNotExecuted();
		int indefiniteNumber        = resultsStats.getNbIndefinite();
		int successNumber           = resultsStats.getNbSuccess();

		// Updates the number of tests executed
		resultFailure.increment(resultsStats.getNbFailure());
		resultNotExecutable.increment(resultsStats.getNbNotExecutable());
		resultNotExecuted.increment(resultsStats.getNbNotExecuted());
		resultIndefinite.increment(resultsStats.getNbIndefinite());
		resultSuccess.increment(resultsStats.getNbSuccess());

		// Also updates the number of tests executed
		progress.setCurrent(resultFailure.getResultNumber()+resultIndefinite.getResultNumber()+resultSuccess.getResultNumber());

		// Percentages are recomputed after progress so they use the new current value.
		updatePercentages();

		// Also updates the parent test execution attributs
		if(failureNumber!=0){((CAgentSessionData)parentSessionData).incrementFailure(failureNumber);}
		if(notExecutableNumber!=0){((CAgentSessionData)parentSessionData).incrementNotExecutable(notExecutableNumber);}
		if(notExecutedNumber!=0){((CAgentSessionData)parentSessionData).incrementNotExecuted(notExecutedNumber);}
		if(indefiniteNumber!=0){((CAgentSessionData)parentSessionData).incrementIndefinite(indefiniteNumber);}
		if(successNumber!=0){((CAgentSessionData)parentSessionData).incrementSuccess(successNumber);}
		// Parent progress grows by the same sum as local progress. Example: 1 failure, 2 not
		// executed and 3 successes add 4.
		if(failureNumber+indefiniteNumber+successNumber!=0){((CAgentSessionData)parentSessionData).incrementProgress(failureNumber+indefiniteNumber+successNumber);}
	}

	@Override
	public int getInstanceId() {
		return instanceId;
	}

	@Override
	public int getInstanceIndex() {
		return instanceIndex;
	}

	@Override
	public short getInstanceSynchronization() {
		return instanceSynchronization;
	}

	@Override
	public CAgentSessionData getAgentSessionData() {
		// The constructor only accepts a CAgentSessionData parent, which is why this cast holds.
		return (CAgentSessionData)parentSessionData;
	}

	@Override
	public int getCampaignSessionId(){
		return campaignSessionId;
	}

	@Override
	public Hashtable getTestcaseMessageAttachmentsHashtable(){
		return testcaseMessageAttachmentsHashtable;
	}

}
