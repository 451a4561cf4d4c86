/*
 * Gives its holder a CThreadState that is created in the constructor with the name "thread
 * scanner" and the short argument 1. The state is exposed both as a public field and through
 * getInstanceThreadState.
 */
package com.zenrano.xstudio_agent.run_common;

import acme.AppContext;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.IHasThreadState;

public class CHasThreadState implements IConstants, IConstantsThread, IAgentConstants, IHasThreadState
{
    /**
     * The field is public and not final, so code outside this class can replace it, and the getter
     * then returns the replacement.
     */
    public CThreadState instanceThreadState ;

    /**
     * Creates a new instance of CHasThreadState
     */
    public CHasThreadState ()
    {
        CTraceUtils.trace ((short) 3, AppContext.LOG_SOURCE, true, "[sess fact     ]  ", "instantiating instance session...") ;
        instanceThreadState = new CThreadState ("thread scanner", (short) 1) ;
    }
    
    public CThreadState getInstanceThreadState ()
    {
        return (instanceThreadState) ;
    }
}
