/*
 * Holds the result counters for a whole campaign session, identified by an integer id. Each
 * increment method adds to one inherited counter and then recalculates all five percentage shares,
 * so the shares match the counters after every call.
 */
package com.zenrano.xstudio_agent.run_common;

import acme.AppContext;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstantsLogSettings;

public class CGlobalSessionData extends CSessionData implements IConstantsResults, IAgentConstantsLogSettings, ISessionData
{
    private final int campaignSessionId ;
    
    /**
     * Creates a new instance of CGlobalSessionData
     */
    public CGlobalSessionData (int campaignSessionId)
    {
        CTraceUtils.trace ((short) 3, AppContext.LOG_SOURCE, true, "[cat sess data ]  ", ">>> Instanciating the global session data...") ;
        this.campaignSessionId = campaignSessionId ;
    }
    
    public int getCampaignSessionId ()
    {
        return campaignSessionId ;
    }

    public void incrementFailure (int number)
    {
        // For example, with 3 successes already counted, adding 1 failure gives a total of 4, so
        // the success share becomes 0.75 and the failure share 0.25.
        resultFailure.increment (number) ;
        updatePercentages () ;
    }
    
    public void decrementNotExecuted (long number)
    {
    }

    public void incrementNotExecuted (long number)
    {
        resultNotExecuted.increment (number) ;
        updatePercentages () ;
    }
    
    public void incrementNotExecutable (long number)
    {
        resultNotExecutable.increment (number) ;
        updatePercentages ();
    }

    public void incrementIndefinite (int number)
    {
        resultIndefinite.increment (number) ;
        updatePercentages () ;    
    }

    public void incrementSuccess(int number)
    {
        resultSuccess.increment (number) ;
        updatePercentages () ;
    }
}
