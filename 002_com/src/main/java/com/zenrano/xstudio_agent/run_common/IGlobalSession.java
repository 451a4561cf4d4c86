/*
 * Contract for a campaign-wide run session. It covers the lifecycle calls start, pause and stop,
 * and access to the aggregate session data and the category sessions. It also exposes descriptive
 * settings: the system under test, operator, scheduling flags, report texts, custom fields and
 * self-service tests. Only a few of these values can be changed through setters.
 */
package com.zenrano.xstudio_agent.run_common;

import com.zenrano.xcommon.thread.CThreadState;

import java.util.Vector;

public interface IGlobalSession
{
	public void start ();
	public void pause ();
	public void stop ();
	
    /**
     * Returns the aggregate counters for the whole campaign, which CGlobalSessionData keeps under
     * an integer session id.
     */
    public CGlobalSessionData getGlobalSessionData () ;
    public Vector getCategorySessionVector ();
    public Vector getCategorySessionDataVector ();
    
    public int getSutId () ;
    public String getSutName () ;
    public String getSutVersion () ;
    public int getParentFailedOption () ;
    public int getParentUnknownOption () ;
    public short getPick () ;
    public boolean isExecutedFromStudio () ;
    public boolean isScheduled () ;
    public boolean isForcedLauncher () ;
    
    public CThreadState getGlobalThreadState () ;
    public int getNbCategory () ;
    
    /**
     * The id is returned as an int here, while CMonitoringThread receives the campaign session id
     * as a String.
     */
    public int getCampaignSessionId () ;
    public long getNbSessionTestcase () ;
    public String getOperatorName () ;
    public String getOperatorEmail () ;
    public Vector getCcEmailVector () ;
    public String getSessionName () ;
    public String getCurrentAgentId () ;
    public Vector getAgentVector () ;
    
    public String getContext () ;
    public String getIntroduction () ;
    public String getConclusion () ;
    public Vector getCampaignSessionAttachments () ;
    public Vector getCampaignSessionAssets () ;
    public Vector getSutBooleanCustomFieldsVector () ;
    public Vector getSutIntegerCustomFieldsVector () ;
    public Vector getSutStringCustomFieldsVector () ;
    public Vector getSutHtmlCustomFieldsVector () ;
    public Vector getSutStringChoiceCustomFieldsVector () ;
    public boolean isSelfService () ;
    public Vector getSelfServiceTests () ;
    
    public void setSutId (int sutId) ;
    public void setSutName (String sutName) ;
    public void setSutVersion (String sutVersion) ;
    /**
     * This is the only mutator for test case counts. It takes a long, which matches
     * getNbSessionTestcase.
     */
    public void incrementCategoryTestcase (long nbCategoryTestcases) ;

    public void setSelfService (boolean selfService) ;
    public void setSelfServiceTests (Vector selfServiceTestsVector) ;    
    public boolean isOnlyNotExecuted () ;
}
