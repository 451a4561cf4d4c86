/*
 * Keeps the result counters of one agent instance and mirrors every change into the parent
 * CAgentSessionData. The constructor copies the instance identifiers. When the category has
 * testcase ids, it fetches their message attachments through RestTestDatabase and converts the
 * JSON into a table. setResultsStats replaces the counters with absolute values and forwards only
 * the differences, while incrementResultsStats adds values and forwards them unchanged. Both
 * recompute progress from failure, indefinite and success, then percentages, before updating the
 * parent.
 */
package com.zenrano.xstudio_agent.run_parallel.category.agent.instance;

import acme.AppContext;
import acme.RestTestDatabase;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CResultsStats;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstantsLogSettings;
import com.zenrano.xstudio_agent.IHasResultsStats;
import com.zenrano.xstudio_agent.run_common.CSessionData;
import com.zenrano.xstudio_agent.run_common.category.agent.instance.CInstance;
import com.zenrano.xstudio_agent.run_common.category.agent.instance.IInstanceSessionData;
import com.zenrano.xstudio_agent.run_parallel.category.agent.CAgentSessionData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stores the session data of an agent instance and propagates its results to the agent session data.
 */

public class CInstanceSessionData extends CSessionData implements IConstantsResults, IAgentConstantsLogSettings, IHasResultsStats, IInstanceSessionData {

    private final int instanceId;
    private final int instanceIndex;
    private final short instanceSynchronization;

    private final int campaignSessionId;

    private final Hashtable testcaseMessageAttachmentsHashtable;

    // CONSTRUCTORS --------------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param instance
     * @param parentSessionData
     * @param campaignSessionId
     * @param instanceActive
     */
    public CInstanceSessionData( CInstance instance, CAgentSessionData parentSessionData, int campaignSessionId , boolean instanceActive) {

        // The parent becomes parentSessionData, which the result methods later cast back to
        // CAgentSessionData.
        super( parentSessionData );

        CTraceUtils.trace( ( short ) 3, AppContext.traceSource, true, "[cat sess data ]  ", ">>> Instanciating an instance session data for instance " + instance.getInstanceIndex() + "..." );

        instanceId = instance.getInstanceId();
        instanceIndex = instance.getInstanceIndex();
        instanceSynchronization = instance.getInstanceSynchronization();

        this.campaignSessionId = campaignSessionId;

        /*
         * Feed message attachments hashtable
         */

        CTraceUtils.trace( ( short ) 3, AppContext.traceSource, true, "[cat sess data ]  ", "adding testcase message attachments to the testcase execution vector..." );

        Vector testcaseIdVector = parentSessionData.getCategorySessionData().getTestcaseIdVector();

        // An empty id list skips the request and yields an empty table, so the field is never
        // null.
        if( testcaseIdVector.size() > 0 ) {
            // The ids are joined into one delimited string for a single request, which is keyed by
            // the parent session data's campaign session id rather than the campaignSessionId
            // argument.
            testcaseMessageAttachmentsHashtable = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable( RestTestDatabase.getTestcaseAttachmentsJson( parentSessionData.getCampaignSessionId() + "", CConversionUtils.vectorToDelimitedString( testcaseIdVector ) ) );
        } else {
            testcaseMessageAttachmentsHashtable = new Hashtable();
        }

    }

    // OVERRIDDEN METHODS --------------------------------------------------------------------------

    @Override
    public void setResultsStats( CResultsStats resultsStats ) {

        // Compute deltas against the current results ------------------------------------------------

        int failureDelta = ( int ) ( resultsStats.getNbFailure() - resultFailure.getResultNumber() );
        // Each delta is the new total minus the current count, read before the counters are
        // overwritten. Example: a current failure count of 3 and a new total of 5 give a delta of
        // 2, so the parent's failures rise by 2. A new total of 1 gives -2 and lowers them.
        int notExecutableDelta = ( int ) ( resultsStats.getNbNotExecutable() - resultNotExecutable.getResultNumber() );
        int notExecutedDelta = ( int ) ( resultsStats.getNbNotExecuted() - resultNotExecuted.getResultNumber() );
        int indefiniteDelta = ( int ) ( resultsStats.getNbIndefinite() - resultIndefinite.getResultNumber() );
        int successDelta = ( int ) ( resultsStats.getNbSuccess() - resultSuccess.getResultNumber() );

        // Set results ( -> class result , -> progress )

        resultFailure.setResultNumber( resultsStats.getNbFailure() );
        // Overwriting must come after the deltas are computed, since the deltas read the old
        // counts.
        resultNotExecutable.setResultNumber( resultsStats.getNbNotExecutable() );
        resultNotExecuted.setResultNumber( resultsStats.getNbNotExecuted() );
        resultIndefinite.setResultNumber( resultsStats.getNbIndefinite() );
        resultSuccess.setResultNumber( resultsStats.getNbSuccess() );

        // Progress counts only failure, indefinite and success, so not-executable and not-executed
        // results do not advance it. Example: 2 failures, 1 indefinite, 4 successes and 3 not
        // executed give a progress of 7.
        progress.setProgress( resultFailure.getResultNumber() +
                              resultIndefinite.getResultNumber() +
                              resultSuccess.getResultNumber() );

        // Set percentages -------------------------------------------------------------

        updatePercentages();

        // Propagate to parent session data ---------------------------------------------

        if( failureDelta != 0 ) ( ( CAgentSessionData ) parentSessionData ).incrementFailure( failureDelta );
        // Zero deltas are skipped, so the parent only changes for counters that moved. Its
        // progress gets the sum of the three progressing deltas; for example, +2 failure and -1
        // success give +1.
        if( notExecutableDelta != 0 ) ( ( CAgentSessionData ) parentSessionData ).incrementNotExecutable( notExecutableDelta );
        if( notExecutedDelta != 0 ) ( ( CAgentSessionData ) parentSessionData ).incrementNotExecuted( notExecutedDelta );
        if( indefiniteDelta != 0 ) ( ( CAgentSessionData ) parentSessionData ).incrementIndefinite( indefiniteDelta );
        if( successDelta != 0 ) ( ( CAgentSessionData ) parentSessionData ).incrementSuccess( successDelta );
        if( failureDelta + indefiniteDelta + successDelta != 0 ) ( ( CAgentSessionData ) parentSessionData ).incrementProgress( failureDelta + indefiniteDelta + successDelta );

    }

    @Override
    public void incrementResultsStats( CResultsStats resultsStats ) {

        // Store new stats ---------------------------------------------------------------------------

        int nbFailure = resultsStats.getNbFailure();
        // Values are added rather than replacing the counters, so passing the same stats twice
        // counts them twice.
        int nbNotExecutable = resultsStats.getNbNotExecutable();
        int nbNotExecuted = resultsStats.getNbNotExecuted();
        int nbIndefinite = resultsStats.getNbIndefinite();
        int nbSuccess = resultsStats.getNbSuccess();

        /*
         * Set results ( -> class result , -> progress )
         * and update progress and percentages
         */

        resultFailure.increment( resultsStats.getNbFailure() );
        resultNotExecutable.increment( resultsStats.getNbNotExecutable() );
        resultNotExecuted.increment( resultsStats.getNbNotExecuted() );
        resultIndefinite.increment( resultsStats.getNbIndefinite() );
        resultSuccess.increment( resultsStats.getNbSuccess() );

        // Progress is recomputed from the new totals, using the same three counters as
        // setResultsStats.
        progress.setProgress( resultFailure.getResultNumber() +
                              resultIndefinite.getResultNumber() +
                              resultSuccess.getResultNumber() );

        updatePercentages();

        // Propagate to parent session data ---------------------------------------------

        if( nbFailure != 0 ) ( ( CAgentSessionData ) parentSessionData ).incrementFailure( nbFailure );
        // The parent receives the raw increments. For example, stats with 1 failure and 3
        // successes add 1 and 3 to those counters and 4 to progress.
        if( nbNotExecutable != 0 ) ( ( CAgentSessionData ) parentSessionData ).incrementNotExecutable( nbNotExecutable );
        if( nbNotExecuted != 0 ) ( ( CAgentSessionData ) parentSessionData ).incrementNotExecuted( nbNotExecuted );
        if( nbIndefinite != 0 ) ( ( CAgentSessionData ) parentSessionData ).incrementIndefinite( nbIndefinite );
        if( nbSuccess != 0 ) ( ( CAgentSessionData ) parentSessionData ).incrementSuccess( nbSuccess );
        if( nbFailure + nbIndefinite + nbSuccess != 0 ) ( ( CAgentSessionData ) parentSessionData ).incrementProgress( nbFailure + nbIndefinite + nbSuccess );

    }

    // GETTERS -------------------------------------------------------------------------------------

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
        // The constructor passes a CAgentSessionData to the superclass as this parent.
        return ( CAgentSessionData ) parentSessionData;
    }

    // current campaign session id

    @Override
    public int getCampaignSessionId() {
        return campaignSessionId;
    }

    @Override
    public Hashtable getTestcaseMessageAttachmentsHashtable() {
        // This table is empty, never null, when the category had no testcase ids at construction.
        return testcaseMessageAttachmentsHashtable;
    }

}
